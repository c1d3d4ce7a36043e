package cn.com.pelribex.cy7call.view;

import android.content.Context;
import android.widget.ImageView;

import com.banner.ImageLoader;
import com.bumptech.glide.Glide;

/**
 * Shows one banner picture, given as its URL, with Glide.
 */
public class BannerHolderCreator implements ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load((String) path).into(imageView);
    }
}
