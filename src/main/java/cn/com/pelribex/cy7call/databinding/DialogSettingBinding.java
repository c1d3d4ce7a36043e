/*
 * Binding for dialog_setting that only finds and exposes the dialog's views by id. It observes no
 * fields, so its rebind, invalidate and pending-state hooks do nothing, and the code holding the
 * binding must read and write the views itself.
 */
package cn.com.pelribex.cy7call.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.support.transition2.R;

/**
 * Binding of dialog_setting, written by hand: it only holds the views; nothing is bound.
 */
public class DialogSettingBinding extends ViewDataBinding {
    /**
     * Input for the server IP and a text field for the device id; the binding neither fills nor
     * reads them.
     */
    public final EditText etIp;
    public final TextView tvDeviceId;
    public final Button btnConnect;
    public final Button btnUploadLog;
    public final Button btnDownload;
    public final Button btnCancel;
    public final RadioGroup rgSize;
    /**
     * The binding only finds these buttons named for digits, point and delete; any listeners come
     * from the code holding the binding.
     */
    public final Button btnZero;
    public final Button btnOne;
    public final Button btnTwo;
    public final Button btnThree;
    public final Button btnFour;
    public final Button btnFive;
    public final Button btnSix;
    public final Button btnSeven;
    public final Button btnEight;
    public final Button btnNine;
    public final Button btnPoint;
    public final Button btnDel;

    public DialogSettingBinding(DataBindingComponent bindingComponent, View root) {
        // Zero local observable fields, since nothing is bound.
        super(bindingComponent, root, 0);
        etIp = root.findViewById(R.id.et_ip);
        tvDeviceId = root.findViewById(R.id.tv_device_id);
        btnConnect = root.findViewById(R.id.btn_connect);
        btnUploadLog = root.findViewById(R.id.btn_upload_log);
        btnDownload = root.findViewById(R.id.btn_download);
        btnCancel = root.findViewById(R.id.btn_cancel);
        rgSize = root.findViewById(R.id.rg_size);
        btnZero = root.findViewById(R.id.btn_zero);
        btnOne = root.findViewById(R.id.btn_one);
        btnTwo = root.findViewById(R.id.btn_two);
        btnThree = root.findViewById(R.id.btn_three);
        btnFour = root.findViewById(R.id.btn_four);
        btnFive = root.findViewById(R.id.btn_five);
        btnSix = root.findViewById(R.id.btn_six);
        btnSeven = root.findViewById(R.id.btn_seven);
        btnEight = root.findViewById(R.id.btn_eight);
        btnNine = root.findViewById(R.id.btn_nine);
        btnPoint = root.findViewById(R.id.btn_point);
        btnDel = root.findViewById(R.id.btn_del);
        setRootTag(root);
    }

    public static DialogSettingBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so layout_ attributes on the root are dropped until a window
        // hosts the view.
        return new DialogSettingBinding(DataBindingUtil.getDefaultComponent(),
                inflater.inflate(R.layout.dialog_setting, null, false));
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Never reports pending work, so executePendingBindings has nothing to run.
        return false;
    }
}
