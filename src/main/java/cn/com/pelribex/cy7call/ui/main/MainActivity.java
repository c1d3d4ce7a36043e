/*
 * Main screen that shows two order lists from MainViewModel's call info and a media area.
 * Depending on the picture response, the media area shows a picture banner, a looping local video
 * or a static image. A settings icon starts hidden, slides in on a fast rightward fling over the
 * outer layout and slides out on other flings. Tapping it, or pressing D-pad centre or menu, opens
 * SettingDialog. An update URL from the view model opens DownLoadDialog, and the APK is installed
 * only if its package name and signatures match this app. One MediaPlayer plays the video on a
 * SurfaceView, and DownViewModel downloads it first when no local copy exists.
 */
package cn.com.pelribex.cy7call.ui.main;

import android.animation.ValueAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import android.support.transition2.AppPaths;
import android.support.transition2.R;
import cn.com.pelribex.cy7call.databinding.ActivityMainBinding;
import cn.com.pelribex.cy7call.util.AppPrefs;
import cn.com.pelribex.cy7call.base.BaseBindingActivity;
import cn.com.pelribex.cy7call.base.BaseViewModel;
import cn.com.pelribex.cy7call.base.MyApplication;
import cn.com.pelribex.cy7call.http.bean.request.BannerBean;
import cn.com.pelribex.cy7call.http.bean.request.CallInfoResponse;
import cn.com.pelribex.cy7call.http.bean.request.PicResponse;
import cn.com.pelribex.cy7call.ui.down.DownLoadDialog;
import cn.com.pelribex.cy7call.ui.down.DownLoadListener;
import cn.com.pelribex.cy7call.ui.down.DownViewModel;
import cn.com.pelribex.cy7call.ui.setting.NoOpGestureListener;
import cn.com.pelribex.cy7call.ui.setting.SettingCallback;
import cn.com.pelribex.cy7call.ui.setting.SettingDialog;
import cn.com.pelribex.cy7call.view.BannerHolderCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseBindingActivity<ActivityMainBinding, MainViewModel> {
    private MakeOrderAdapter makeAdapter;
    private TakeOrderAdapter calledAdapter;
    private GestureDetector gestureDetector;

    /**
     * Activity-scoped and separate from the instance DownLoadDialog creates, so video downloads
     * here and APK downloads there post to different LiveData.
     */
    private DownViewModel downViewModel;

    /**
     * Latest picture response; stopPlayback and startVideoDownload read it and do nothing until
     * showPicContent has run.
     */
    private PicResponse picResponse;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected MainViewModel createViewModel() {
        return createMainViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding.setViewModel(viewModel);

        // Both adapters start empty and are filled by updateLists on each callInfo value.
        makeAdapter = new MakeOrderAdapter(this, new ArrayList<>());
        calledAdapter = new TakeOrderAdapter(this, new ArrayList<>());
        binding.rvMake.setAdapter(makeAdapter);
        binding.rvCall.setAdapter(calledAdapter);
        binding.ivSetting.setOnClickListener(view -> onSettingClick(view));

        viewModel.callInfo.observe(this, response -> updateLists(response));

        viewModel.appUrl.observe(this, url -> onUpdateFound(url));

        // Runs after the first layout pass, when measured heights are known, and then removes
        // itself.
        binding.rvMake.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int makeHeight = binding.rvMake.getMeasuredHeight();
                int callHeight = binding.rvCall.getMeasuredHeight();
                TypedArray typedArray = obtainStyledAttributes(
                        new int[]{R.attr.fontsize_54, R.attr.fontsize_68});

                // Row heights come from the theme attributes; 42 and 54 are the pixel values
                // returned if the theme does not define them.
                int makeRow = (int) typedArray.getDimension(0, 42);
                int callRow = (int) typedArray.getDimension(1, 54);

                // Trim both lists to a whole number of rows
                ViewGroup.LayoutParams makeParams = binding.rvMake.getLayoutParams();
                // Example: a measured height of 500 px with 42 px rows gives 500 / 42 = 11 rows,
                // so the height becomes 462 and no partial row shows.
                makeParams.height = (makeHeight / makeRow) * makeRow;
                binding.rvMake.setLayoutParams(makeParams);

                ViewGroup.LayoutParams callParams = binding.rvCall.getLayoutParams();
                callParams.height = (callHeight / callRow) * callRow;
                binding.rvCall.setLayoutParams(callParams);

                // Removing the listener stops the height change from running this again on the
                // next layout pass.
                binding.rvMake.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The values have already been read, so the TypedArray can be returned for reuse.
                typedArray.recycle();

            }

        });

        setupSlideMenu();

        surfaceHolder = binding.sfvView.getHolder();
        // Created once here. stopPlayback or onDestroy releases it and sets the field to null.
        mediaPlayer = new MediaPlayer();
        downViewModel = ViewModelProviders.of(this)
                .get(DownViewModel.class);

        // A display can be set only once the surface exists, so the player is attached in
        // surfaceCreated rather than directly in onCreate.
        binding.sfvView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // Each picData value decides which media view is shown.
        viewModel.picData.observe(this, response -> showPicContent(response));
    }

    private void onSettingClick(View view) {
        showSettingDialog();
    }

    /**
     * Each call-info value replaces both lists entirely.
     */
    private void updateLists(CallInfoResponse callInfoResponse) {
        calledAdapter.replaceData(callInfoResponse.getCalledList());
        makeAdapter.replaceData(callInfoResponse.getMakeList());
    }

    private void onUpdateFound(String url) {
        showDownloadDialog(url);
    }

    private void showPicContent(PicResponse response) {
        picResponse = response;

        // showType 1 selects the banner and 2 the video; any other value, including 0, shows the
        // static image.
        if (response.getShowType() == 1)
            showBanner();
        else if (response.getShowType() == 2)
            showVideo();
        else
            showFallback();
    }

    private void stopPlayback() {

        // Before the first picture response nothing has been started, so there is nothing to stop.
        if (picResponse != null) {

            if (picResponse.getShowType() == 1) {
                binding.banner.d();

            } else if (picResponse.getShowType() == 2 && mediaPlayer != null) {
                // Clears the last file so that an observer registered later gets null, which
                // onVideoDownloaded ignores, instead of the old file.
                downViewModel.downloadedFile.postValue(null);
                // stop() is valid only once playback has started, not while the video is still
                // downloading or preparing.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                // After release the field is set to null, so later calls here and in onDestroy
                // skip the player.
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }

    }

    /**
     * Shows the SurfaceView and the settings icon, hides the other media views, then either plays
     * the local file or downloads it.
     */
    private void showVideo() {
        binding.ivSetting.setVisibility(View.VISIBLE);
        binding.sfvView.setVisibility(View.VISIBLE);
        binding.jzVideo.setVisibility(View.GONE);
        binding.banner.setVisibility(View.GONE);
        binding.imageView.setVisibility(View.GONE);

        // The same path writeVideo saves to: VIDEO_DIR plus "cy7Video.mp4".
        String dir = AppPaths.VIDEO_DIR + File.separator + "cy7Video.mp4";

        // A file present at this path is played as it is; otherwise a download starts.
        if (AppPaths.fileExists(dir))
            playVideo(new File(dir));
        else
            startVideoDownload();

        // LiveData also hands its latest value to a newly added observer, and onVideoDownloaded
        // ignores the null that stopPlayback posts.
        downViewModel.downloadedFile.observe(this, file -> onVideoDownloaded(file));
    }

    private void onVideoDownloaded(File file) {
        if (file == null)
            return;
        Log.e("MainActivity>>>", "视频下载完成");

        playVideo(file);
    }

    private void startVideoDownload() {
        // SettingDialog's confirm also calls this, and it may run before any response has arrived,
        // so both checks are needed.
        if (picResponse == null || picResponse.getVideoUrl() == null)
            return;

        // The relative video path is joined to the server URL with no separator and passed to the
        // application's proxy object; the string it returns is what downloadVideo fetches.
        String proxyUrl = MyApplication.getProxy(this)
                .a(AppPrefs.getServerUrl() + picResponse.getVideoUrl());

        downViewModel.downloadVideo(proxyUrl);
    }

    private void playVideo(File file) {

        try {
            Uri videoUri = Uri.fromFile(file);
            // reset puts the player back in the idle state, so a new data source can be set even
            // if it was playing or prepared.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, videoUri);
            // The prepared callback is posted to this main thread, so the listener set right after
            // prepareAsync is in place before it fires.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mediaPlayer -> onVideoPrepared(mediaPlayer));
        } catch (IOException e) {
            // A data-source failure is only printed; no video is shown and no retry follows.
            e.printStackTrace();
        }

    }

    /**
     * Looping repeats the video without reloading it; start is valid here because the player has
     * reached the prepared state.
     */
    private static void onVideoPrepared(MediaPlayer mediaPlayer) {
        Log.e("MainActivity>>>", "视频开始播放");
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Picture URLs are relative and are joined to the server URL the same way as the video path.
     */
    private void showBanner() {
        binding.jzVideo.setVisibility(View.GONE);
        binding.banner.setVisibility(View.VISIBLE);
        binding.imageView.setVisibility(View.GONE);
        List<String> picList = new ArrayList<>();

        for (BannerBean bean : picResponse.getPicUrls())
            picList.add(AppPrefs.getServerUrl() + bean.getPicLoopUrl());

        binding.banner.a(new BannerHolderCreator());
        binding.banner.a(picList);
        binding.banner.a(picResponse.getPicLoopInterval() * 1000);
        binding.banner.a();
    }

    /**
     * Shows only the static image, hiding the banner and the video view.
     */
    private void showFallback() {
        binding.banner.setVisibility(View.GONE);
        binding.jzVideo.setVisibility(View.GONE);
        binding.imageView.setVisibility(View.VISIBLE);
    }

    /**
     * The first animation slides the icon left by its own width, so it starts hidden until a fling
     * brings it back.
     */
    private void setupSlideMenu() {
        ValueAnimator va = ValueAnimator.ofInt(0,
                -binding.ivSetting.getLayoutParams().width);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                binding.ivSetting.setTranslationX((Integer) animation.getAnimatedValue());
            }
        });

        va.start();

        gestureDetector = new GestureDetector(new NoOpGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // getX is the view's left position plus its translation; with the icon at the
                // parent's left edge it is 0 when shown.
                float translationX = binding.ivSetting.getX();
                int width = binding.ivSetting.getLayoutParams().width;
                ValueAnimator va = null;

                // Counts as an opening fling only when the finger moves right more than 200 px at
                // over 500 px/s, for example 250 px at 800 px/s; every other fling, leftward ones
                // included, takes the hiding branch.
                if (e2.getX() - e1.getX() > 200 && velocityX > 500) {
                    va = ValueAnimator.ofInt(-width, 0);
                    // Already fully shown, so no animation.
                    if (translationX == 0)
                        return false;

                } else {
                    va = ValueAnimator.ofInt(0, -width);
                    // Only a fully shown icon is slid out.
                    if (translationX != 0)
                        return false;

                }
                va.setDuration(200);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        binding.ivSetting.setTranslationX((Integer) animation.getAnimatedValue());
                    }
                });

                va.start();

                // The touch listener ignores this return value and always consumes the event.
                return false;
            }

        });

        binding.rlOuter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                gestureDetector.onTouchEvent(motionEvent);

                // Returning true consumes every touch on the outer layout, so the detector
                // receives the whole gesture from down to fling.
                return true;
            }

        });

    }

    private void showSettingDialog() {

        String ip = AppPrefs.getIp();
        SettingDialog dialog = SettingDialog.newInstance(ip);
        dialog.show(getSupportFragmentManager(), "SettingDialog");

        dialog.setListener(new SettingCallback() {
            @Override
            public void onCancel() {
                // Playback is stopped and the view model disconnected before recreate, which
                // destroys this instance, running onDestroy, and rebuilds the screen from
                // onCreate.
                stopPlayback();
                viewModel.disconnect();
                recreate();
            }

            @Override
            public void onConfirm() {
                // Confirm only restarts the video download, which does nothing without a picture
                // response that has a video URL.
                startVideoDownload();
            }

        });

    }

    private void showDownloadDialog(String url) {
        DownLoadDialog dialog = DownLoadDialog.newInstance(url);
        // Errors are ignored here; the dialog closes itself in either case.
        dialog.setListener(new DownLoadListener() {
            @Override
            public void onDownloaded(File file) {
                installApk(file);
            }

            @Override
            public void onError(String message) {
            }
        });

        dialog.show(getSupportFragmentManager(), "DownLoadDialog");
    }

    private void installApk(File apkFile) {

        // Nothing is installed when no file was saved or the archive is not a matching signed
        // build of this app.
        if (apkFile == null || !hasSameSigner(apkFile))
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        // NEW_TASK lets the installer activity start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean hasSameSigner(File apkFile) {
        PackageManager pm = getPackageManager();
        // GET_SIGNATURES also returns the archive's signing certificates; null means the file
        // could not be parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // An archive with no signatures or a different package name is rejected before any
        // comparison.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName))
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both arrays must hold the
            // same certificates in the same order.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Activity-scoped, so MainViewModel survives configuration changes of this activity.
     */
    protected MainViewModel createMainViewModel() {
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad centre or menu opens settings, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MENU)
            showSettingDialog();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the player only when the last response was a video.
        stopPlayback();
        // Any other showType, or none, leaves the player that onCreate made.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
