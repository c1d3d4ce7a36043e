package cn.com.pelribex.cy7call.http.bean;

public class AppUpdateResponse {
    private String appVersion;
    /** APK path relative to the server URL. */
    private String appUrl;

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
