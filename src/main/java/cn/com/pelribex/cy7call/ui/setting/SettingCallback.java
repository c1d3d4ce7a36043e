/*
 * Callbacks SettingDialog fires just before dismissing: onConfirm from the download button and
 * onCancel from every other closing path.
 */
package cn.com.pelribex.cy7call.ui.setting;

public interface SettingCallback {
    void onConfirm();
    void onCancel();
}
