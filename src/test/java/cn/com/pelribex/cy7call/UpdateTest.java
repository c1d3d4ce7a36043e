/*
 * Tests the app update path. MainViewModel.appUpdate sets appUrl for version 1.2.0 but not for
 * 1.1.1. MainActivity, on start, downloads the offered APK through DownLoadDialog into
 * AppPaths.APK_DIR as cy7.apk. DownViewModel turns a server status into an error message.
 */
package cn.com.pelribex.cy7call;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.support.transition2.AppPaths;
import android.support.transition2.R;
import cn.com.pelribex.cy7call.ui.down.DownViewModel;
import cn.com.pelribex.cy7call.ui.main.MainActivity;
import cn.com.pelribex.cy7call.ui.main.MainViewModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionDownloadsTheApkAndTheInstallCheckRefusesAForeignOne() throws Exception {
        write("appupdate.json", "{\"appVersion\":\"1.2.0\",\"appUrl\":\"/apk/new.apk\"}");
        // An APK with this app's package name and no signer.
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        // Serves the APK bytes at the path named by appUrl.
        write("apk/new.apk", apk);
        File saved = new File(AppPaths.APK_DIR, "cy7.apk");
        // Removing a file from an earlier run means the length check can only pass after this
        // download.
        saved.delete();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Only the dialog asks for the APK; it closes once the file is saved.
        waitFor(() -> saved.length() == apk.length
                && activity.getSupportFragmentManager().findFragmentByTag("DownLoadDialog") == null);
        // Byte for byte, not just by length.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The download dialog is already gone, but the shadow still holds it, so its last progress
        // can be read.
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
        assertEquals("100%", progress.getText().toString());
        // No started activity means the install step did not go ahead for this unsigned APK.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void onlyAVersionAbove111IsOffered() throws Exception {
        MainViewModel viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
        write("appupdate.json", "{\"appVersion\":\"1.1.1\",\"appUrl\":\"/apk/old.apk\"}");
        viewModel.appUpdate();
        waitFor(() -> server.getRequestCount() == 1);
        // A version that is not newer sets nothing, so there is nothing to wait for. After the
        // request arrives, a pause and a drained main looper let any late postValue land before
        // the null check.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(viewModel.appUrl.getValue());

        write("appupdate.json", "{\"appVersion\":\"1.2.0\",\"appUrl\":\"/apk/new.apk\"}");
        // The same view model, asked again once a newer version is staged.
        viewModel.appUpdate();
        waitFor(() -> viewModel.appUrl.getValue() != null);
        assertEquals("/apk/new.apk", viewModel.appUrl.getValue());
    }

    @Test
    public void anApkTheServerLacksEndsInAnErrorMessage() throws Exception {
        DownViewModel viewModel = new DownViewModel(RuntimeEnvironment.getApplication());
        // Nothing is staged at this path, so the server answers 404.
        viewModel.downloadApk("/apk/missing.apk");
        waitFor(() -> viewModel.errorMessage.getValue() != null);
        // The message carries the HTTP status code.
        assertEquals("服务器错误：404", viewModel.errorMessage.getValue());
        // A failed download publishes no file.
        assertNull(viewModel.downloadedFile.getValue());
    }
}
