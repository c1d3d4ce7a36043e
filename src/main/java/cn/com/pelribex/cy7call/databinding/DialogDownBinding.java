/*
 * Binding for dialog_down. setViewModel observes the model's progress field as local field 0, and
 * executeBindings writes its current value into tvProgress each time a change or invalidateAll
 * marks the binding dirty.
 */
package cn.com.pelribex.cy7call.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import android.support.transition2.R;
import cn.com.pelribex.cy7call.ui.down.DownViewModel;

/**
 * Binding of dialog_down, written by hand: tv_progress shows viewModel.progress as it changes.
 */
public class DialogDownBinding extends ViewDataBinding {
    public final TextView tvProgress;

    private DownViewModel viewModel;
    private volatile boolean dirty;

    public DialogDownBinding(DataBindingComponent bindingComponent, View root) {
        // One local observable field, the progress registered in setViewModel.
        super(bindingComponent, root, 1);
        tvProgress = root.findViewById(R.id.tv_progress);
        setRootTag(root);
    }

    public static DialogDownBinding inflate(LayoutInflater inflater) {
        // With a null parent, any layout_ attributes on the layout's root are not applied; the
        // dialog that shows the view sizes it.
        return new DialogDownBinding(DataBindingUtil.getDefaultComponent(),
                inflater.inflate(R.layout.dialog_down, null, false));
    }

    public void setViewModel(DownViewModel viewModel) {
        this.viewModel = viewModel;
        updateRegistration(0, viewModel.progress);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (viewModel != null) {
            // Writes whatever progress holds at rebind time, so several quick changes show only
            // the last one.
            tvProgress.setText(viewModel.progress.get());
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true makes ViewDataBinding schedule executeBindings.
        dirty = true;
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
