/*
 * Posts a feedback archive and its text fields as one multipart form to the connected server,
 * through a single shared instance and OkHttp client. upload() reads six fields and the file path
 * from a FeedbackInfo, builds the URL from AppPrefs.getServerUrl(), runs the call synchronously
 * and reports the outcome through the callback. The file path must already be set when upload() is
 * called.
 */
package com.pelribex.logfeedback;

import java.io.File;
import java.io.IOException;

import cn.com.pelribex.cy7call.util.AppPrefs;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a log archive with its feedback fields to the server the device is connected to.
 */
public class UploadManager {

    public interface UploadCallback {
        /**
         * Each method is handed the callback itself as its first argument.
         */
        void onSuccess(UploadCallback ucb);

        void onFailure(UploadCallback ucb, int code, String msg);
    }

    private static final UploadManager INSTANCE = new UploadManager();

    /**
     * One client serves every upload, so connections and threads are pooled between calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * One multipart POST; the callback runs on the calling thread once the reply is in.
     */
    public void upload(FeedbackInfo info, UploadCallback callback) {
        File file = new File(info.getFilePath());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("contact", info.getContact())
                .addFormDataPart("productVersion", info.getProductVersion())
                .addFormDataPart("orgInfo", info.getOrgInfo())
                .addFormDataPart("productName", info.getProductName())
                .addFormDataPart("deviceInfo", info.getDeviceInfo())
                .addFormDataPart("feedback", info.getFeedback())
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.get("application/zip"), file))
                .build();
        Request request = new Request.Builder()
                .url(AppPrefs.getServerUrl() + "/cy7/logfeedback/upload")
                .post(body)
                .build();
        // execute() blocks until the reply arrives, and try-with-resources closes the response on
        // every path.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                callback.onSuccess(callback);
            } else {
                // A non-2xx reply passes its HTTP code, such as 500, and appends it to the failure
                // text; the IOException branch below uses -1 because no reply code exists there.
                callback.onFailure(callback, response.code(), "上传失败：" + response.code());
            }
        } catch (IOException e) {
            callback.onFailure(callback, -1, "上传失败：" + e.getMessage());
        }
    }
}
