/*
 * Settings dialog for entering the server IP, testing the connection, uploading logs and choosing
 * a display size. The IP arrives through newInstance's arguments and is edited with an on-screen
 * keypad. SettingViewModel.connectDevice validates and registers it, and the dialog closes when
 * the view model's connected LiveData emits. Each size change is written straight to AppPrefs.
 * Every closing path tells the listener and then calls dismiss: onConfirm from the download
 * button, onCancel from the cancel button, the back key and a successful connect.
 */
package cn.com.pelribex.cy7call.ui.setting;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import android.support.transition2.AppPaths;
import android.support.transition2.R;
import cn.com.pelribex.cy7call.base.BaseDialogFragment;
import cn.com.pelribex.cy7call.databinding.DialogSettingBinding;
import cn.com.pelribex.cy7call.util.AppPrefs;

import java.io.File;

public class SettingDialog extends BaseDialogFragment<DialogSettingBinding> implements View.OnClickListener{

    private SettingViewModel viewModel;

    /**
     * Optional: every use is null-checked, so the dialog also works without a listener.
     */
    private SettingCallback listener;

    /**
     * The IP passed to newInstance, shown as the starting text of the editable field.
     */
    private String deviceIp;

    public void setListener(SettingCallback listener) {
        this.listener = listener;
    }

    /**
     * Use this instead of the bare constructor. initView reads the "ip" argument, and
     * getArguments() returns null when setArguments was never called.
     */
    public static SettingDialog newInstance(String ip) {
        Bundle args = new Bundle();
        args.putString("ip", ip);

        SettingDialog fragment = new SettingDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initView() {
        // Scoped to this fragment, so the view model lives as long as the dialog does.
        viewModel = ViewModelProviders.of(this).get(SettingViewModel.class);

        deviceIp = getArguments().getString("ip");
        binding.etIp.setText(deviceIp);

        binding.tvDeviceId.setText("设备ID：" + AppPrefs.getDevId());
        binding.btnConnect.requestFocus();

        binding.btnConnect.setOnClickListener(this::onConnectClick);
        binding.btnUploadLog.setOnClickListener(this::onFeedbackClick);

        // The button label depends on whether cy7Video.mp4 already exists in the video directory.
        // Either label leads to onConfirmClick.
        if(AppPaths.fileExists(AppPaths.VIDEO_DIR+ File.separator+ "cy7Video.mp4")){
            binding.btnDownload.setText("更新");
        }else {
            binding.btnDownload.setText("下载");
        }

        // The cancel button reports onCancel and then closes, the same pair the back key and a
        // successful connect send.
        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        binding.btnDownload.setOnClickListener(this::onConfirmClick);

        // Both observers are bound to this fragment's lifecycle and stop delivering once it is
        // destroyed.
        viewModel.connected.observe(this, this::onConnected);
        viewModel.toastMessage.observe(this, this::showToast);

        // setupSizeRadio checks the saved option before attaching its listener, so opening the
        // dialog does not write to AppPrefs.
        setupSizeRadio();
        bindClickListeners();
    }



    private void onConnectClick(View view) {
        // The raw text goes straight to the view model, which validates it with IpValidator before
        // sending any request.
        viewModel.connectDevice(binding.etIp.getText().toString());
    }

    private void onFeedbackClick(View view) {
        viewModel.uploadFeedback();
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    /**
     * The value is never read. Any emission, true or not, reports onCancel rather than onConfirm
     * and closes the dialog.
     */
    private void onConnected(Boolean isConnected) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    private void setupSizeRadio() {
        int size = AppPrefs.getSizeModel();
        // Mapping: a saved -1 or 1 selects small, 2 selects middle, and any other value selects
        // large. The listener below stores only 1, 2 or 3.
        if(size == -1|| size == 1){
            binding.rgSize.check(R.id.rb_small);
        }else if(size == 2){
            binding.rgSize.check(R.id.rb_middle);
        }else {
            binding.rgSize.check(R.id.rb_large);
        }

        binding.rgSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId){
                    case R.id.rb_small:
                        AppPrefs.setSizeModel(1);
                        break;
                    case R.id.rb_middle:
                        AppPrefs.setSizeModel(2);
                        break;
                    case R.id.rb_large:
                        AppPrefs.setSizeModel(3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 绑定键盘监听
     */
    private void bindClickListeners(){
        getDialog().setOnKeyListener((dialog, keyCode, event) -> onKeyBack(dialog, keyCode, event));
        // All keypad buttons share this fragment's onClick, which switches on the view id.
        binding.btnOne.setOnClickListener(this);
        binding.btnTwo.setOnClickListener(this);
        binding.btnThree.setOnClickListener(this);
        binding.btnFour.setOnClickListener(this);
        binding.btnFive.setOnClickListener(this);
        binding.btnSix.setOnClickListener(this);
        binding.btnSeven.setOnClickListener(this);
        binding.btnEight.setOnClickListener(this);
        binding.btnNine.setOnClickListener(this);
        binding.btnZero.setOnClickListener(this);
        binding.btnPoint.setOnClickListener(this);
        binding.btnDel.setOnClickListener(this);
    }

    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event){
        int action = event.getAction();
        // Only the release closes, so one press runs onCancel once.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
        // Returns false for every key, so the dialog's own key handling still runs after this one.
        return false;
    }


    @Override
    protected DialogSettingBinding createBinding(LayoutInflater inflater) {
        return DialogSettingBinding.inflate(inflater);
    }


    @Override
    public void onClick(View v) {
        String s;
        switch (v.getId()){
            case R.id.btn_del:
                s = binding.etIp.getText().toString();
                // Delete drops the last character, so "12.3" becomes "12.". On empty text it sets
                // "" again, which avoids calling subSequence(0, -1).
                binding.etIp.setText(TextUtils.isEmpty(s) ? "" : s.subSequence(0, s.length() - 1));
                break;
            case R.id.btn_eight:
                // Digits and the point are appended without any format check; the format is
                // validated only when connecting.
                binding.etIp.append("8");
                break;
            case R.id.btn_five:
                binding.etIp.append("5");
                break;
            case R.id.btn_four:
                binding.etIp.append("4");
                break;
            case R.id.btn_nine:
                binding.etIp.append("9");
                break;
            case R.id.btn_one:
                binding.etIp.append("1");
                break;
            case R.id.btn_point:
                binding.etIp.append(".");
                break;
            case R.id.btn_seven:
                binding.etIp.append("7");
                break;
            case R.id.btn_six:
                binding.etIp.append("6");
                break;
            case R.id.btn_three:
                binding.etIp.append("3");
                break;
            case R.id.btn_two:
                binding.etIp.append("2");
                break;
            case R.id.btn_zero:
                binding.etIp.append("0");
                break;
            default:
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard for etIp before super tears the view down, while binding still refers
        // to the field.
        hideKeyboard(binding.etIp);
        super.onDestroyView();
    }
}
