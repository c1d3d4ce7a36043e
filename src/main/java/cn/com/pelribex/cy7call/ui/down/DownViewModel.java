/*
 * Downloads a file over HTTP, saves it to local storage, and exposes the result as LiveData and
 * the progress as a percentage string. Each public entry point builds a one-item Observable of the
 * final URL. That URL is flat-mapped into a ProgressDownloader request whose byte counts feed
 * update, and a map step writes the response body to disk. The chain then posts either the File or
 * a message from ApiErrors. The work is subscribed on the data source's io scheduler and observed
 * on its main scheduler, and each subscription is added to the inherited releasable. APK and video
 * downloads share downloadedFile and errorMessage.
 */
package cn.com.pelribex.cy7call.ui.down;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableField;

import android.support.transition2.AppPaths;
import cn.com.pelribex.cy7call.util.AppPrefs;
import cn.com.pelribex.cy7call.base.BaseViewModel;
import cn.com.pelribex.cy7call.http.ApiErrors;
import cn.com.pelribex.cy7call.http.progress.ProgressDownloader;
import cn.com.pelribex.cy7call.http.progress.ProgressListener;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class DownViewModel extends BaseViewModel implements ProgressListener {

    /**
     * Data-binding field that update sets to a string such as "50%" as bytes are read.
     */
    public ObservableField<String> progress = new ObservableField<>();

    /**
     * Receives each saved file; MainActivity also posts null here to clear the last value.
     */
    public MutableLiveData<File> downloadedFile = new MutableLiveData<>();

    /**
     * Receives the text that ApiErrors.toMessage makes from a download or write failure.
     */
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public DownViewModel(Application application) {
        super(application);
    }

    /**
     * apkUrl is relative: it is appended to the stored server URL. The result is saved as
     * APK_DIR/cy7.apk.
     */
    public void downloadApk(String apkUrl) {
        // Order of steps: build the URL, download, save, deliver. An exception in any step ends
        // the chain in onError, and nothing is posted to downloadedFile.
        apkObservable(apkUrl)
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {

                    @Override
                    public ObservableSource<ResponseBody> apply(String down_url) throws Exception {

                        Logger.d(down_url);
                        // The method reference passes update as the ProgressListener, so this
                        // request's progress goes into the shared progress field.
                        return new ProgressDownloader(DownViewModel.this::update)
                                .build().download(down_url);

                    }

                })
                .map(responseBody -> saveApk(responseBody))
                .subscribeOn(dataSource.getIoScheduler())
                .observeOn(dataSource.getMainScheduler())
                .subscribe(new Observer<File>() {

                    @Override
                    public void onNext(File file) {
                        // postValue may be called from any thread; if several values are posted
                        // before the main thread handles them, only the last is delivered.
                        postFile(file);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        releasable.add(d);
                    }

                    public void postFile(File apkFile) {
                        downloadedFile.postValue(apkFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go only to errorMessage; downloadedFile keeps whatever value it
                        // had before.
                        errorMessage.postValue(ApiErrors.toMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    private File saveApk(ResponseBody body) throws Exception {
        // writeApk reads the body stream to its end and closes it; the ".apk" extension is added
        // there.
        return writeApk("cy7", body.byteStream());
    }

    private Observable<String> apkObservable(String apkUrl) {
        return Observable.create(emitter -> emitApkUrl(apkUrl, emitter));
    }

    private static void emitApkUrl(String apkUrl, ObservableEmitter emitter) throws Exception {
        emitter.onNext(AppPrefs.getServerUrl().concat(apkUrl));
        // Completing after the single item lets flatMap, and so the whole chain, finish once the
        // download completes.
        emitter.onComplete();
    }

    /**
     * videoUrl must already be a complete URL. The result is saved as VIDEO_DIR/cy7Video.mp4, the
     * path MainActivity checks before downloading again.
     */
    public void downloadVideo(String videoUrl) {
        // Same chain as downloadApk, except that the URL gets no prefix and the body is saved
        // through writeVideo.
        videoObservable(videoUrl)
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {

                    @Override
                    public ObservableSource<ResponseBody> apply(String down_url) throws Exception {

                        return new ProgressDownloader(DownViewModel.this::update)
                                .build().download(down_url);

                    }

                })
                .map(responseBody -> saveVideo(responseBody))
                .subscribeOn(dataSource.getIoScheduler())
                .observeOn(dataSource.getMainScheduler())
                .subscribe(new Observer<File>() {

                    @Override
                    public void onNext(File file) {
                        postFile(file);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        releasable.add(d);
                    }

                    public void postFile(File videoFile) {
                        downloadedFile.postValue(videoFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        errorMessage.postValue(ApiErrors.toMessage(e));
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    private File saveVideo(ResponseBody body) throws Exception {
        // Passed without an extension; writeVideo appends ".mp4".
        return writeVideo("cy7Video", body.byteStream());
    }

    private Observable<String> videoObservable(String videoUrl) {
        return Observable.create(emitter -> emitVideoUrl(videoUrl, emitter));
    }

    private static void emitVideoUrl(String videoUrl, ObservableEmitter emitter) throws Exception {
        // The URL is emitted unchanged, unlike in emitApkUrl.
        emitter.onNext(videoUrl);
        emitter.onComplete();
    }

    /**
     * Creates the directory if missing and overwrites any earlier file of the same name. Copies in
     * 1 KB chunks, then closes both streams, also when the copy fails.
     */
    private File writeApk(String fileName, InputStream is) throws IOException {

        File file = new File(AppPaths.APK_DIR);

        if (!file.exists())
            file.mkdirs();

        File apk = new File(file, fileName + ".apk");

        FileOutputStream fos = new FileOutputStream(apk);
        try {
            int len;
            byte[] buffer = new byte[1024];

            // read returns -1 only at the end of the stream and may fill fewer than 1024 bytes, so
            // only len bytes are written each time.
            while ((len = is.read(buffer)) != -1)
                fos.write(buffer, 0, len);
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }

        return apk;
    }

    private File writeVideo(String fileName, InputStream is) throws IOException {

        File file = new File(AppPaths.VIDEO_DIR);

        if (!file.exists())
            file.mkdirs();

        // The fixed name means each download replaces the previous video file.
        File video = new File(file, fileName + ".mp4");

        FileOutputStream fos = new FileOutputStream(video);
        try {
            int len;
            byte[] buffer = new byte[1024];

            // Same copy loop as writeApk: only the len bytes just read are written.
            while ((len = is.read(buffer)) != -1)
                fos.write(buffer, 0, len);
            fos.flush();
        } catch (IOException e) {
            // A part-written file would pass for the whole video in MainActivity.showVideo.
            video.delete();
            throw e;
        } finally {
            fos.close();
            is.close();
        }

        return video;
    }

    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        // Example: 512000 of 1024000 bytes gives (int) 50.0, shown as "50%". The float product
        // avoids integer division truncating the ratio; done is not used.
        progress.set((int) (bytesRead * 100.0f / contentLength) + "%");
    }

}
