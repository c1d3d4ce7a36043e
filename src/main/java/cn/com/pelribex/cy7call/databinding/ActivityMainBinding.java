/*
 * Binding for activity_main. The constructor finds the views by id, and setViewModel registers the
 * model's imageUrl as local field 0 and requests a rebind. A later change to that field reaches
 * onFieldChange, which marks the binding dirty, and executeBindings then loads the current URL
 * into imageView. The dirty flag is what hasPendingBindings reports.
 */
package cn.com.pelribex.cy7call.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.transition2.R;
import cn.com.pelribex.cy7call.ui.main.MainViewModel;
import cn.com.pelribex.cy7call.util.ImageBindingAdapter;

import com.banner.Banner;

/**
 * Binding of activity_main, written by hand: image_view shows viewModel.imageUrl through the
 * imgUrl adapter, again whenever the field changes.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final RelativeLayout rlOuter;
    public final ListView rvMake;
    public final ListView rvCall;
    public final TextView ivSetting;
    public final SurfaceView sfvView;
    public final View jzVideo;
    public final Banner banner;
    public final ImageView imageView;

    private MainViewModel viewModel;
    private volatile boolean dirty;

    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of local observable fields, matching the single registration at slot
        // 0 in setViewModel.
        super(bindingComponent, root, 1);
        rlOuter = root.findViewById(R.id.rl_outer);
        rvMake = root.findViewById(R.id.rv_make);
        rvCall = root.findViewById(R.id.rv_call);
        ivSetting = root.findViewById(R.id.iv_setting);
        sfvView = root.findViewById(R.id.sfv_view);
        jzVideo = root.findViewById(R.id.jz_video);
        banner = root.findViewById(R.id.banner);
        imageView = root.findViewById(R.id.image_view);
        setRootTag(root);
    }

    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
        // Registering slot 0 again drops the previous model's field, so only the current model's
        // changes trigger rebinds.
        updateRegistration(0, viewModel.imageUrl);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Cleared before the load, so a change that arrives during loading marks the binding dirty
        // again.
        dirty = false;
        if (viewModel != null) {
            ImageBindingAdapter.loadImage(imageView, viewModel.imageUrl.get());
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells ViewDataBinding to schedule another executeBindings.
        dirty = true;
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable is set by id; setViewModel is the only way to supply the model.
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
