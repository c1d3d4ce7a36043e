/*
 * Binding adapter for the imgUrl attribute that loads an image into an ImageView through Glide.
 */
package cn.com.pelribex.cy7call.util;

import android.databinding.BindingAdapter;
import android.widget.ImageView;

import android.support.transition2.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

public class ImageBindingAdapter {

    @BindingAdapter("imgUrl")
    public static void loadImage(ImageView imageView, String imgUrl) {
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .signature(new StringSignature(AppPrefs.getPicMd5()))
                .placeholder(R.drawable.pic)
                .error(R.drawable.pic)
                .override(700, 1080)
                .into(imageView);
    }
}
