/*
 * Stores an Application, log directory and log level in static fields at init, hands log messages
 * to a write service and cleanup to a delete service, and builds an Rx chain that zips the log
 * directory and then uploads the archive with feedback details. init must run before writeLog,
 * which throws if no Application or directory is set. The archive and upload steps run only when
 * the returned Observable is subscribed to. The upload emits one Object on success or a
 * LogException on failure.
 */
package com.pelribex.logfeedback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LogFeedback {
    private static String logDir;
    private static int logLevel = 2;
    private static Application application;

    public static void init(Application application,String logDir,int logLevel) {
        LogFeedback.application = application;
        LogFeedback.logDir = logDir;
        LogFeedback.logLevel = logLevel;
        // Cleanup is started here with the Application just stored, so it runs once per init call.
        startDelLogService();
    }

    static String getLogDir() {
        return logDir;
    }

    static int getLogLevel() {
        return logLevel;
    }

    public static void writeLog(String msg) {

        if (application == null || TextUtils.isEmpty(logDir)) {
            throw new RuntimeException("please call init method");
        } else {
            // Messages longer than 200 * 1024 = 204800 characters are cut to their first 204800
            // characters before being put in the Intent.
            if (!TextUtils.isEmpty(msg) && msg.length() > 200 * 1024) {
                msg = msg.substring(0, 200 * 1024);
            }
            Intent intent = new Intent(application, WriteLogIntentService.class);
            // Appending an empty string turns a null message into the text "null" instead of a
            // null extra.
            intent.putExtra("msg", msg + "");
            application.startService(intent);
        }


    }

    public static void startDelLogService() {
        Intent intent = new Intent(application, DelLogIntentService.class);
        application.startService(intent);
    }

    public static Observable<Object> submitFeedback(final FeedbackInfo info) {
        // The upload Observable is created only after the archive emits its File, so a failed zip
        // skips the upload.
        return createLogArchive().flatMap(file -> uploadArchive(info, file));
    }

    private static ObservableSource uploadArchive(final FeedbackInfo info, File file) throws Exception {
        return LogFeedback.createUpload(file, info);
    }

    private static Observable<File> createLogArchive() {
        return Observable.create(emitter -> packLogFiles(emitter));
    }

    private static void packLogFiles(ObservableEmitter<File> emitter) throws Exception {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new LogException("没有SD卡");
        }
        File file = new File(logDir);
        File zipFile = new File(file, "TCSLLOGS.zip");
        // The old archive is deleted before the directory is listed so it is not zipped into the
        // new one. The new file is created later by the zip stream, after the listing.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            throw new LogException("没有日志文件");
        }

        List<File> collection = Arrays.asList(files);
        try {
            ZipUtils.zipFiles(collection, zipFile);
        } catch (IOException e) {
            throw new LogException("压缩文件失败");
        }
        emitter.onNext(zipFile);
        emitter.onComplete();

    }

    private static Observable createUpload(File file, FeedbackInfo info) {
        return Observable.create(emitter -> sendFeedback(info, file, emitter));
    }

    private static void sendFeedback(FeedbackInfo info, File file, final ObservableEmitter emitter) throws Exception {

        // The contact must be exactly 11 characters long. The checks stop at the first empty
        // field, and the thrown exception reaches subscribers as an error through
        // Observable.create.
        if (TextUtils.isEmpty(info.getContact()) || info.getContact().length() != 11) {
            throw new LogException("请输入正确的联系方式");
        } else if (TextUtils.isEmpty(info.getFeedback())) {
            throw new LogException("反馈信息不能为空。");
        } else if (TextUtils.isEmpty(info.getDeviceInfo())) {
            throw new LogException("设备信息不能为空。");
        } else if (TextUtils.isEmpty(info.getOrgInfo())) {
            throw new LogException("组织信息不能为空。");
        } else if (TextUtils.isEmpty(info.getProductName())) {
            throw new LogException("产品名称不能为空。");
        } else if (TextUtils.isEmpty(info.getProductVersion())) {
            throw new LogException("产品版本信息不能为空。");
        }
        // The archive path reaches the uploader inside the info object, so the caller's info is
        // modified.
        info.setFilePath(file.getPath());
        UploadManager.getInstance().upload(info, new UploadManager.UploadCallback() {
            @Override
            public void onSuccess(UploadManager.UploadCallback ucb) {
                // A plain Object serves only as a completion signal; subscribers get nothing about
                // the upload result.
                emitter.onNext(new Object());
                emitter.onComplete();
            }

            @Override
            public void onFailure(UploadManager.UploadCallback ucb, int code, String msg) {
                emitter.onError(new LogException(msg));
            }
        });
    }

    public static void clearLogDir(){
        File dir = new File(logDir);
        if(dir.exists()){
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

}
