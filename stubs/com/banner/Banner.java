/*
 * Stand-in for the banner library's view (the library is not served by any registry): it shows
 * the given pictures one at a time through the loader, moving to the next after each interval and
 * back to the first after the last. The shown picture's path is its content description.
 */
package com.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView imageView;
    private ImageLoader loader;
    private List<?> images = new ArrayList<>();
    private int delayTime = 2000;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % images.size();
            show();
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The loader that shows each picture. */
    public void a(ImageLoader loader) {
        this.loader = loader;
    }

    /** The pictures, in order. */
    public void a(List<?> images) {
        this.images = images;
    }

    /** Milliseconds each picture stays. */
    public void a(int delayTime) {
        this.delayTime = delayTime;
    }

    /** Shows the first picture and starts turning. */
    public void a() {
        removeCallbacks(turn);
        current = 0;
        if (images.isEmpty()) {
            return;
        }
        show();
        postDelayed(turn, delayTime);
    }

    /** Stops turning. */
    public void d() {
        removeCallbacks(turn);
    }

    private void show() {
        Object path = images.get(current);
        imageView.setContentDescription(String.valueOf(path));
        loader.displayImage(getContext(), path, imageView);
    }
}
