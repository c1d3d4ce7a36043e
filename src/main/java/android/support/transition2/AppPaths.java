/*
 * Builds the app's folder and file paths under external storage and creates the video, apk and log
 * folders. The paths are fixed when the class loads, so external storage must be set before then.
 */
package android.support.transition2;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app's folders and files under external storage.
 */
public class AppPaths {
    /**
     * With storage at /sdcard this is /sdcard/cy7call.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "cy7call";
    public static final String VIDEO_DIR = ROOT_DIR + File.separator + "video";
    public static final String APK_DIR = ROOT_DIR + File.separator + "apk";
    public static final String LOG_DIR = ROOT_DIR + File.separator + "log";
    public static final String CODE_PROPERTIES_FILE = ROOT_DIR + File.separator + "code.properties";

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void createDirectories() throws IOException {
        for (String dir : new String[]{VIDEO_DIR, APK_DIR, LOG_DIR}) {
            File file = new File(dir);
            // Existing folders are kept. If mkdirs fails, an IOException names the folder, and the
            // folders already made stay in place.
            if (!file.isDirectory() && !file.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
        }
    }
}
