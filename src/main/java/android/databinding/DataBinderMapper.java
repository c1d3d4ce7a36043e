package android.databinding;

import android.view.View;

import android.support.transition2.R;
import cn.com.pelribex.cy7call.databinding.ActivityMainBinding;

/**
 * Written by hand in place of the data-binding compiler's output. DataBindingUtil asks it for the
 * binding of a layout; only activity_main is set through DataBindingUtil, the dialogs inflate
 * their bindings themselves.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main) {
            return new ActivityMainBinding(bindingComponent, view);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
