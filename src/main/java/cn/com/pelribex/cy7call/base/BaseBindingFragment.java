/*
 * Fragment form of the binding activity. The subclass builds the binding from the inflater and
 * supplies a view model. The view model's loading, toast and dialog streams are sent to the hooks
 * in BaseFragment. initView runs only after the binding and observers are in place, and the
 * binding root becomes the fragment's view. clickEvent is not observed here.
 */
package cn.com.pelribex.cy7call.base;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseBindingFragment<T extends ViewDataBinding, V extends BaseViewModel> extends BaseFragment {

    protected T binding;

    protected V viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        binding = createBinding(inflater);
        viewModel = createViewModel();

        if (viewModel != null) {
            getLifecycle().addObserver(viewModel);

            viewModel.loadingState.observe(this, isLoading -> {
                // true calls onDataLoading and false calls onDataLoaded, and both are empty unless
                // a subclass overrides them.
                if (isLoading) {
                    onDataLoading();
                } else {
                    onDataLoaded();
                }
            });
            viewModel.toastMessage.observe(this, this::showToast);
            viewModel.dialogMessage.observe(this, message -> setOnActionClickListener(message, null));
        }
        initView();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subscriptions are cleared when the view is torn down, so work tied to the old view stops
        // even though the fragment may live on.
        if (viewModel != null) {
            viewModel.release();
        }
    }

    protected abstract T createBinding(LayoutInflater inflater);

    protected abstract V createViewModel();

    protected abstract void initView();
}
