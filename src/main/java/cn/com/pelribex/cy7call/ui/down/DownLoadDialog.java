/*
 * Dialog fragment that downloads an APK from a URL passed in its arguments and reports the result
 * once. initView reads the URL, binds a DownViewModel to the layout, subscribes to the file and
 * error LiveData and then starts the download. Either outcome goes to the listener and closes the
 * dialog.
 */
package cn.com.pelribex.cy7call.ui.down;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;

import cn.com.pelribex.cy7call.databinding.DialogDownBinding;
import cn.com.pelribex.cy7call.base.BaseDialogFragment;

import java.io.File;

public class DownLoadDialog extends BaseDialogFragment<DialogDownBinding> {

    private DownLoadListener listener;
    private String url;

    @Override
    protected DialogDownBinding createBinding(LayoutInflater inflater) {
        return inflateBinding(inflater);
    }

    /**
     * The URL travels in the arguments, so it survives the system recreating the fragment; the
     * listener is a plain field, so a recreated dialog has none until setListener is called again.
     */
    public static DownLoadDialog newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        DownLoadDialog dialog = new DownLoadDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initView() {

        url = getArguments().getString("url");

        // Scoped to this fragment rather than the activity, so it is separate from the
        // DownViewModel that MainActivity uses for video.
        DownViewModel viewModel = ViewModelProviders.of(this)
                .get(DownViewModel.class);

        binding.setViewModel(viewModel);

        binding.executePendingBindings();

        // This fragment is the lifecycle owner, so values arrive only while it is started, and the
        // observer is removed when the fragment is destroyed.
        viewModel.downloadedFile.observe(this, new Observer<File>() {
            @Override
            public void onChanged(File apkFile) {
                handleFile(apkFile);
            }

            public void handleFile(File file) {
                // With a null listener the callback is skipped, but the dialog still closes.
                if (listener != null)
                    listener.onDownloaded(file);
                dismiss();
            }
        });

        viewModel.errorMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                handleError(error);
            }

            public void handleError(String message) {
                if (listener != null)
                    listener.onError(message);
                dismiss();
            }
        });

        // Runs on every initView, after both observers are in place.
        viewModel.downloadApk(url);
    }

    protected  DialogDownBinding inflateBinding(LayoutInflater inflater) {
        return DialogDownBinding.inflate(inflater);
    }

    public void setListener(DownLoadListener listener) {
        this.listener = listener;
    }
}
