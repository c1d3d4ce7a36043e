/*
 * Records the host as both Context and FragmentActivity on attach and offers a toast helper. The
 * three public hooks are empty here. BaseBindingFragment calls them from its view-model observers,
 * so a subclass overrides them to react to loading and dialog events.
 */
package cn.com.pelribex.cy7call.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.com.pelribex.cy7call.util.ToastUtils;

public class BaseFragment extends Fragment {
    protected FragmentActivity activity;
    protected Context context;

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            attachContext(activity);
        }
    }

    protected void attachContext(Context context) {
        this.context = context;
        this.activity = (FragmentActivity) context;
    }

    protected void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * BaseBindingFragment calls this with a null listener for each dialogMessage value, and the
     * message is dropped unless a subclass overrides it.
     */
    public void setOnActionClickListener(String message, View.OnClickListener listener) {
    }

    public void onDataLoading() {
    }

    public void onDataLoaded() {
    }
}
