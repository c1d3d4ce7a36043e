/*
 * Base for dialog fragments that show a title-less, non-cancelable dialog whose content comes from
 * a data binding made by the subclass. The host context is recorded on attach and read again from
 * getContext in onCreateView. The overridden show reuses an instance that is already added or has
 * the same tag instead of adding another one. Helpers show toasts and hide the soft keyboard.
 */
package cn.com.pelribex.cy7call.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.com.pelribex.cy7call.util.ToastUtils;

public abstract class BaseDialogFragment<T extends ViewDataBinding> extends DialogFragment {

    protected Context context;

    protected T binding;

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
        // Below API 23 the context is also recorded from this older callback.
        if (Build.VERSION.SDK_INT < 23) {
            attachContext(activity);
        }
    }

    protected void attachContext(Context context) {
        this.context = context;
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // shouldCancel returns false, so neither back press nor a tap outside dismisses the
        // dialog.
        setCancelable(shouldCancel());
        context = getContext();

        binding = createBinding(inflater);
        initView();
        return binding.getRoot();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // If this fragment is already added, or any fragment holds the tag, the transaction only
        // shows this instance, so repeated show calls don't stack duplicates.
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            transaction.show(this);
        } else {
            transaction.add(this, tag);
        }
        // Lets show run after the host has saved its state, at the cost that the transaction may
        // be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    protected FragmentActivity activity;
    private InputMethodManager inputMethodManager;
    protected void showToast(String message) {
        ToastUtils.show(message);
    }
    /**
     * 关闭键盘
     */
    protected void hideKeyboard(View view) {
        // The InputMethodManager is looked up once and cached, which needs getActivity to be
        // non-null at the first call.
        initInputMethodManager();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    private boolean shouldCancel() {
        return false;
    }

    protected abstract T createBinding(LayoutInflater inflater);

    protected abstract void initView();
}
