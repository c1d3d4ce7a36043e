/*
 * Static access to the "cy7" preferences file for the device id, server IP, size model, protocol
 * version, picture checksums and shop name. The SpUtils instance is built once when the class
 * loads, from MyApplication.getInstance(), so the application must already be created. Setters
 * that pass true write synchronously with commit, while setDevId and setIp use apply.
 */
package cn.com.pelribex.cy7call.util;

import android.text.TextUtils;

import cn.com.pelribex.cy7call.base.MyApplication;

public class AppPrefs {

    private static SpUtils prefs =
            SpUtils.getInstance(MyApplication.getInstance(), "cy7");

    public static String getDevId() {
        String id = prefs.getString("DevID");
        // A missing id is produced by DeviceIdHelper, which stores it back through setDevId, so
        // later calls read it straight from preferences.
        if (TextUtils.isEmpty(id)) {
            id = DeviceIdHelper.getOrCreateDeviceId();
        }
        return id;
    }

    public static void setDevId(String id) {
        prefs.putString("DevID", id);
    }

    public static String getIp() {
        return prefs.getString("Ip", "192.168.131.145");
    }

    public static void setIp(String ip) {
        prefs.putString("Ip", ip);
    }

    public static int getSizeModel() {
        return prefs.getInt("size_model", 2);
    }

    public static void setSizeModel(int sizeModel) {
        prefs.putInt("size_model", sizeModel, true);
    }

    /**
     * 获取服务器地址
     *
     * @return 服务器地址
     */
    public static String getServerUrl() {
        return "http://" + getIp() + ":7001";
    }

    public static void setProtocolVersion(String protocolVersion) {
        prefs.putString("ProtocolVersion", protocolVersion, true);
    }

    public static String getProtocolVersion() {
        // Returns an empty string if no protocol version has been stored.
        return prefs.getString("ProtocolVersion");
    }

    public static void setPicMd5(String md5) {
        prefs.putString("pic_md5", md5, true);
    }

    public static String getPicMd5() {
        return prefs.getString("pic_md5", "");
    }

    public static String getPicLoopMd5() {
        return prefs.getString("pic_loop_md5", "");
    }
    public static void setShopName(String shopName) {
        prefs.putString("shopName", shopName, true);
    }

    public static String getShopName() {
        return prefs.getString("shopName", "");
    }
}
