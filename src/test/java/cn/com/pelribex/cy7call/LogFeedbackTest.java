/*
 * Covers the log path end to end under Robolectric. LogUtils.debug queues a write service that
 * runs only when Launcher.runStartedServices is called; the settings view model then zips and
 * uploads the logs to the order server. The tests also cover feedback field checks, pruning of old
 * logs, and reading or creating the device id file. Most tests first clear the log folder, because
 * it sits at the fixed AppPaths.LOG_DIR rather than in each test's temporary folder.
 */
package cn.com.pelribex.cy7call;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import android.support.transition2.AppPaths;
import cn.com.pelribex.cy7call.ui.setting.SettingViewModel;
import cn.com.pelribex.cy7call.util.AppPrefs;
import cn.com.pelribex.cy7call.util.DeviceIdHelper;
import cn.com.pelribex.cy7call.util.LogUtils;
import com.pelribex.logfeedback.FeedbackRequest;
import com.pelribex.logfeedback.LogFeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogFeedbackTest extends AppTestBase {
    /**
     * Shared by all tests, unlike the server data folder, which is why clearLogs runs first.
     */
    private final File logDir = new File(AppPaths.LOG_DIR);

    private void clearLogs() throws Exception {
        AppPaths.createDirectories();
        LogFeedback.clearLogDir();
    }

    @Test
    public void uploadSendsTheZippedLogsThenEmptiesTheLogFolder() throws Exception {
        clearLogs();
        LogUtils.debug("sent");
        // The message reaches the file only once the started write service has been run here.
        Launcher.runStartedServices();
        // The folder was just emptied, so the only file present is the one this message created.
        File log = logDir.listFiles()[0];
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(" sent\n"));
        AppPrefs.setShopName("一号店");

        SettingViewModel viewModel = new SettingViewModel(RuntimeEnvironment.getApplication());
        viewModel.uploadFeedback();
        // The upload finishes asynchronously, so the test polls the toast text until the success
        // message appears.
        waitFor(() -> "上传成功".equals(viewModel.toastMessage.getValue()));
        // The test expects the order server to keep each upload in its own folder under uploads,
        // with the archive as TCSLLOGS.zip and the text fields in fields.txt.
        File[] uploads = new File(data, "uploads").listFiles();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(uploads[0], "TCSLLOGS.zip")))) {
            assertEquals(log.getName(), zip.getNextEntry().getName());
        }
        assertTrue(new String(Files.readAllBytes(new File(uploads[0], "fields.txt").toPath()), "UTF-8")
                .contains("orgInfo=一号店\n"));
        // Sockets of earlier tests may log again at once, so only what was sent must be gone.
        assertFalse(new File(logDir, "TCSLLOGS.zip").exists());
        assertFalse(log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(" sent\n"));
    }

    @Test
    public void uploadNeedsAShopNameAndKeepsTheLogsWhenTheServerIsDown() throws Exception {
        clearLogs();
        LogUtils.debug("kept");
        Launcher.runStartedServices();
        SettingViewModel viewModel = new SettingViewModel(RuntimeEnvironment.getApplication());
        viewModel.uploadFeedback();
        waitFor(() -> viewModel.toastMessage.getValue() != null);
        // The base class leaves the shop name empty, so the upload stops before sending and shows
        // the message asking for a connection test first.
        assertEquals("当前组织信息为空，请先进行连接测试！！", viewModel.toastMessage.getValue());

        AppPrefs.setShopName("一号店");
        // Shutting the server down makes the second attempt fail on the network, so the toast
        // starts with the upload-failed prefix.
        server.shutdown();
        viewModel.uploadFeedback();
        waitFor(() -> viewModel.toastMessage.getValue().startsWith("上传失败："));
        // After the failure the zip stays in the log folder beside the log itself, hence at least
        // two entries.
        assertTrue(new File(logDir, "TCSLLOGS.zip").exists() && logDir.list().length >= 2);
    }

    private static String feedbackError(FeedbackRequest request) {
        try {
            LogFeedback.submitFeedback(request).blockingFirst();
            return null;
        } catch (RuntimeException e) {
            // blockingFirst wraps checked errors such as these in a RuntimeException, so the text
            // is read from the cause.
            return e.getCause().getMessage();
        }
    }

    @Test
    public void feedbackFieldsAreCheckedInOrder() throws Exception {
        clearLogs();
        // With no log file present, the call fails on the missing logs even though every field
        // here is valid.
        assertEquals("没有日志文件", feedbackError(new FeedbackRequest("13500000000", "1", "o", "p", "d", "f")));
        LogUtils.debug("x");
        Launcher.runStartedServices();
        // From here the log exists, and each request breaks one field: first a ten-digit contact
        // against the eleven-digit one above, then one empty field per request.
        assertEquals("请输入正确的联系方式", feedbackError(new FeedbackRequest("1350000000", "1", "o", "p", "d", "f")));
        assertEquals("反馈信息不能为空。", feedbackError(new FeedbackRequest("13500000000", "1", "o", "p", "d", "")));
        assertEquals("设备信息不能为空。", feedbackError(new FeedbackRequest("13500000000", "1", "o", "p", "", "f")));
        assertEquals("组织信息不能为空。", feedbackError(new FeedbackRequest("13500000000", "1", "", "p", "d", "f")));
        assertEquals("产品名称不能为空。", feedbackError(new FeedbackRequest("13500000000", "1", "o", "", "d", "f")));
        assertEquals("产品版本信息不能为空。", feedbackError(new FeedbackRequest("13500000000", "", "o", "p", "d", "f")));
    }

    @Test
    public void pruningDeletesLogsOlderThanTheKeptDays() throws Exception {
        clearLogs();
        File old = new File(logDir, "old.log");
        File recent = new File(logDir, "recent.log");
        old.createNewFile();
        recent.createNewFile();
        // Six days old against four: the kept-days count used by DelLogIntentService must be more
        // than four and fewer than six for only the older file to go.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));
        recent.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
        LogFeedback.startDelLogService();
        Launcher.runStartedServices();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void deviceIdIsReadBackFromTheFileOrMadeOnce() throws Exception {
        AppPaths.createDirectories();
        Properties properties = new Properties();
        // A stored id is returned unchanged and copied into AppPrefs.
        properties.setProperty("device_id", "0123456789ABCDEF");
        try (FileOutputStream out = new FileOutputStream(AppPaths.CODE_PROPERTIES_FILE)) {
            properties.store(out, "");
        }
        assertEquals("0123456789ABCDEF", DeviceIdHelper.getOrCreateDeviceId());
        assertEquals("0123456789ABCDEF", AppPrefs.getDevId());

        // Without the file, a new 16-digit uppercase hex id is made, kept in AppPrefs and written
        // back to the file.
        new File(AppPaths.CODE_PROPERTIES_FILE).delete();
        String id = DeviceIdHelper.getOrCreateDeviceId();
        assertTrue(id.matches("[0-9A-F]{16}"));
        assertEquals(id, AppPrefs.getDevId());
        try (FileInputStream in = new FileInputStream(AppPaths.CODE_PROPERTIES_FILE)) {
            properties.load(in);
        }
        assertEquals(id, properties.getProperty("device_id"));
    }
}
