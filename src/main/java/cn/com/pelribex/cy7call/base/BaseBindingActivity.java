/*
 * Sets up a data-binding activity and connects it to a view model from the subclass. It turns the
 * view model's four LiveData streams into a loading indicator, toasts and dialogs. onCreate asks
 * the subclass for the layout id and the view model, so anything those two depend on must be ready
 * before the subclass calls super.onCreate. The view model also follows the activity lifecycle and
 * is released in onDestroy.
 */
package cn.com.pelribex.cy7call.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.view.View;

public abstract class BaseBindingActivity<T extends ViewDataBinding, V extends BaseViewModel> extends BaseActivity {

    protected T binding;
    protected V viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        // A null view model is allowed: the layout is still shown, but no observers are attached
        // and nothing is released later.
        viewModel = createViewModel();

        if (viewModel != null) {
            viewModel.loadingState.observe(this, this::handleLoading);
            viewModel.toastMessage.observe(this, this::showToast);
            viewModel.dialogMessage.observe(this, this::showAlert);
            // clickEvent messages open a dialog whose button finishes the activity, while
            // dialogMessage passes no listener.
            viewModel.clickEvent.observe(this, this::showTipWithAction);
            getLifecycle().addObserver(viewModel);
        }
    }

    private void handleLoading(Boolean isLoading) {
        // The Boolean is unboxed here, so posting null to loadingState throws a
        // NullPointerException.
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void showToast(String message) {
        showToastMessage(message);
    }

    private void showAlert(String message) {
        showMessageDialog(message, null);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void showTipWithAction(String message) {
        showMessageDialog(message, this::onCloseClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            // Clears the view model's pending RxJava subscriptions when the activity is destroyed.
            viewModel.release();
        }
    }

    protected abstract int getLayoutId();

    protected abstract V createViewModel();
}
