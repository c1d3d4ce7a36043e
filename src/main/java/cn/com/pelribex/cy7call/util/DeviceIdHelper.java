/*
 * Produces a lasting device id. It reads the id from a properties file, or generates a random one
 * when the file gives none. The id is cut to at most 16 characters and written both to preferences
 * through AppPrefs and back to the file. File errors are printed and swallowed, so an unreadable
 * or missing file just leads to a new id.
 */
package cn.com.pelribex.cy7call.util;

import android.text.TextUtils;

import android.support.transition2.AppPaths;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;

public class DeviceIdHelper {

    /**
     * 生成或读取设备ID，并保存到文件中
     */
    public static String getOrCreateDeviceId() {
        // 先尝试读取
        String deviceID = loadDeviceId();
        if (TextUtils.isEmpty(deviceID)) {
            // A UUID without dashes is 32 lowercase hex characters.
            final String id = UUID.randomUUID().toString().replace("-", "");
            // 生成随机数
            deviceID = id;
        }
        // Example: a fresh 32-character id becomes its first 16 characters in upper case. An id of
        // 16 or fewer characters read from the file is kept as is, including its case.
        if (deviceID.length() > 16) {
            deviceID = deviceID.substring(0, 16);
            // 转换成大写
            deviceID = deviceID.toUpperCase();
        }
        // 保存设备ID
        AppPrefs.setDevId(deviceID);

        // The file is rewritten on every call, even when the id was just read from it.
        saveDeviceId(deviceID);
        return deviceID;
    }

    /**
     * 保存到文件
     *
     * @param id 设备ID
     */
    private static void saveDeviceId(String id) {
        try {
            Properties properties = new Properties();
            properties.setProperty("device_id", id);
            FileOutputStream fileOutputStream = new FileOutputStream(AppPaths.CODE_PROPERTIES_FILE);
            try {
                properties.store(fileOutputStream, "");
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件读取
     *
     * @return 读取的内容
     */
    private static String loadDeviceId() {
        try {
            Properties properties = new Properties();
            FileInputStream fis = new FileInputStream(AppPaths.CODE_PROPERTIES_FILE);
            try {
                properties.load(fis);
            } finally {
                fis.close();
            }
            // Yields null when the file lacks the key, which the caller treats like an empty id.
            return properties.getProperty("device_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
