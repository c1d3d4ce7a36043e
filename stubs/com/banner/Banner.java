/*
 * Stand-in for the banner library's view (the library is not served by any registry): it makes
 * one page per picture and loads each through the loader once, when it starts; a turn only shows
 * the next page, and back to the first after the last. Each page's content description is its
 * picture's path.
 */
package com.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private ImageLoader loader;
    private List<?> images = new ArrayList<>();
    private int delayTime = 2000;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % getChildCount());
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /** Loads a page for each picture, shows the first and starts turning. */
    public void a() {
        removeCallbacks(turn);
        removeAllViews();
        for (Object path : images) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setContentDescription(String.valueOf(path));
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loader.displayImage(getContext(), path, page);
        }
        if (images.isEmpty()) {
            return;
        }
        show(0);
        postDelayed(turn, delayTime);
    }

    /** Stops turning. */
    public void d() {
        removeCallbacks(turn);
    }

    private void show(int page) {
        current = page;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == page ? VISIBLE : INVISIBLE);
        }
    }
}
