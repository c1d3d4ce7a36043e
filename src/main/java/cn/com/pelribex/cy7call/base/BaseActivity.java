/*
 * Base activity that applies a size theme from the stored preference before super.onCreate, so
 * every layout inflated afterwards uses it. It also gives subclasses one reused progress dialog,
 * toasts and a message dialog with an OK button.
 */
package cn.com.pelribex.cy7call.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import android.support.transition2.R;
import cn.com.pelribex.cy7call.util.AppPrefs;
import cn.com.pelribex.cy7call.util.ToastUtils;

/**
 * Sets the stored size theme before any layout is made, and shows loading, toast and message UI.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created on the first showLoading and reused after that.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and any setContentView, or the views are
        // inflated with the manifest theme.
        setTheme(getSizeTheme());
        super.onCreate(savedInstanceState);
    }

    private int getSizeTheme() {
        int size = AppPrefs.getSizeModel();
        // Mapped as SettingDialog maps it: -1 and 1 are small, 2 is middle, any other value large.
        if (size == -1 || size == 1) {
            return R.style.AppTheme_Small;
        } else if (size == 2) {
            return R.style.AppTheme_Middle;
        }
        return R.style.AppTheme_Large;
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            // Calling this before any showLoading does nothing.
            loadingDialog.dismiss();
        }
    }

    protected void showToastMessage(String message) {
        ToastUtils.show(message);
    }

    protected void showMessageDialog(String message, View.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // The click comes from the dialog button, not a View, so the listener gets
                        // null.
                        listener.onClick(null);
                    }
                })
                .show();
    }
}
