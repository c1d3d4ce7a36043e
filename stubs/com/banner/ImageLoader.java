/*
 * Stand-in for the banner library's picture loader type (the library is not served by any
 * registry): the app's loader shows one picture in the banner's ImageView.
 */
package com.banner;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, Object path, ImageView imageView);
}
