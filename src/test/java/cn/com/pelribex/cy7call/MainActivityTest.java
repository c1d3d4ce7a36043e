/*
 * Drives MainActivity under Robolectric against the AppTestBase order server. It covers the
 * call-order lists and their poll, refresh pushes over the socket, and the three ways the picture
 * area shows content: a turning banner, a looping video or a single picture. Tests that depend on
 * the 30-second poll swap RxJava's computation scheduler for a TestScheduler, so time moves only
 * when the test advances it. destroy() tears down the activity after each test; a test that has
 * already destroyed it sets controller to null so it is not destroyed twice.
 */
package cn.com.pelribex.cy7call;

import android.arch.lifecycle.ViewModelProviders;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.support.transition2.AppPaths;
import android.support.transition2.R;
import cn.com.pelribex.cy7call.base.MyApplication;
import cn.com.pelribex.cy7call.ui.down.DownViewModel;
import cn.com.pelribex.cy7call.ui.main.MainActivity;
import cn.com.pelribex.cy7call.ui.main.MainViewModel;
import cn.com.pelribex.cy7call.util.AppPrefs;
import com.banner.Banner;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.pelribex.logfeedback.DelLogIntentService;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    /**
     * Nothing scheduled on this clock runs until the test triggers or advances it.
     */
    private final TestScheduler clock = new TestScheduler();

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts with the 30 s poll on a clock of the test's own, past its first tick. */
    private MainActivity startOnClock() {
        // Must be installed before start(), because an interval created earlier would already run
        // on the real computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        MainActivity activity = start();
        clock.triggerActions();
        return activity;
    }

    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static String row(ListView list, int index) {
        // Reads the order code in one row; this works only for rows the ListView has laid out as
        // children.
        return ((TextView) list.getChildAt(index).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void startSetsUpLoggingAndOpensTheCallScreen() {
        start();
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        // Starting the activity starts the log-pruning service, and it is the first service
        // queued.
        assertEquals(DelLogIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(controller.get().findViewById(R.id.rl_outer).isShown());
    }

    @Test
    public void listsShowTheOrdersInWholeRowsAndFollowThe30sPoll() throws Exception {
        MainActivity activity = startOnClock();
        ListView make = activity.findViewById(R.id.rv_make);
        ListView call = activity.findViewById(R.id.rv_call);
        // The lists fill only after the HTTP reply arrives; the seeded file holds two make orders
        // and one called order.
        waitFor(() -> make.getChildCount() == 2 && call.getChildCount() == 1);
        assertEquals("A101", row(make, 0));
        assertEquals("A102", row(make, 1));
        assertEquals("B201", row(call, 0));
        TypedArray sizes = activity.obtainStyledAttributes(new int[]{R.attr.fontsize_54, R.attr.fontsize_68});
        int makeRow = (int) sizes.getDimension(0, 0);
        int callRow = (int) sizes.getDimension(1, 0);
        // Each list's height must be a positive whole number of rows: with a row height of 60 px,
        // 180 px passes and 170 px fails.
        assertTrue(make.getLayoutParams().height > 0 && make.getLayoutParams().height % makeRow == 0);
        assertTrue(call.getLayoutParams().height > 0 && call.getLayoutParams().height % callRow == 0);

        write("callorders.json", "{\"makeList\":[{\"orderCode\":\"A103\"}],\"calledList\":[]}");
        // Advancing 30 s fires the next poll tick, which fetches the rewritten file.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitFor(() -> make.getChildCount() == 1 && call.getChildCount() == 0 && row(make, 0).equals("A103"));
    }

    @Test
    public void refreshPushReloadsTheListsAndOtherPushesDoNot() throws Exception {
        MainActivity activity = startOnClock();
        ListView make = activity.findViewById(R.id.rv_make);
        waitFor(() -> make.getChildCount() == 2);

        write("callorders.json", "{\"makeList\":[{\"orderCode\":\"A103\"}],\"calledList\":[]}");
        // Pushed until the socket, which connects on its own, has taken one.
        waitFor(() -> {
            orderServer.push("{\"pushAction\":\"refresh\"}");
            return make.getChildCount() == 1;
        });
        // Lets pushed refreshes finish before the request count is taken, so a late one is not
        // counted against the other push.
        Thread.sleep(500);
        write("callorders.json", "{\"makeList\":[{\"orderCode\":\"A104\"}],\"calledList\":[]}");
        // A104 is written before counting, so any reload caused by the non-refresh push would show
        // up both in the count and in the row.
        int requests = Collections.frequency(requestedPaths(), "/cy7/canyin/ordererreceive/androidcallorder/getcallorderinfo");
        orderServer.push("{\"pushAction\":\"other\"}");
        Thread.sleep(500);
        // Advances the main looper's clock so that any delayed posts caused by the push would run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(requests, Collections.frequency(requestedPaths(), "/cy7/canyin/ordererreceive/androidcallorder/getcallorderinfo"));
        assertEquals("A103", row(make, 0));
    }

    @Test
    public void pictureLoopShowsTheBannerTurningAtTheInterval() throws Exception {
        // With protocol 1.1.2 and a non-empty picUrls, the banner is shown; the fresh-device test
        // shows that an empty version picks picUrl instead.
        AppPrefs.setProtocolVersion("1.1.2");
        write("picupdate.json", "{\"picUrls\":[{\"picLoopUrl\":\"/pic/1.png\"},{\"picLoopUrl\":\"/pic/2.png\"}],"
                + "\"picLoopInterval\":3,\"picLoopCode\":\"m1\",\"picUrl\":\"/pic/3.png\"}");
        MainActivity activity = start();
        Banner banner = activity.findViewById(R.id.banner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.image_view).getVisibility());
        assertEquals(2, banner.getChildCount());
        // Picture paths are joined onto the server address, and the page shown is found by its
        // content description, which holds that URL.
        assertEquals("http://127.0.0.1:7001/pic/1.png", shownPage(banner));
        // The interval of 3 is taken in seconds: after idling 3 s the second page shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("http://127.0.0.1:7001/pic/2.png", shownPage(banner));
        // Each picture is loaded once, when the banner starts; a turn loads nothing.
        waitFor(() -> requestedPaths().contains("/pic/2.png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        // Even after a further turn, each picture has been fetched only once.
        assertEquals(1, Collections.frequency(requestedPaths(), "/pic/1.png"));
        assertEquals(1, Collections.frequency(requestedPaths(), "/pic/2.png"));
    }

    private static CharSequence shownPage(Banner banner) {
        // The first visible child is taken as the current page, and null is returned if none is
        // visible.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getVisibility() == View.VISIBLE) {
                return banner.getChildAt(i).getContentDescription();
            }
        }
        return null;
    }

    @Test
    public void showTypeIsPictureLoopThenVideoThenOnePicture() throws Exception {
        // The view model is used without an activity, and getImg is called by hand after each
        // server file is written.
        MainViewModel viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
        AppPrefs.setProtocolVersion("1.1.2");
        write("picupdate.json", "{\"picUrls\":[],\"videoUrl\":\"/video/v.mp4\",\"picUrl\":\"/pic/3.png\"}");
        viewModel.getImg();
        waitFor(() -> viewModel.picData.getValue() != null);
        // Show type 2 is the video: with an empty picUrls, videoUrl wins over picUrl.
        assertEquals(2, viewModel.picData.getValue().getShowType());

        write("picupdate.json", "{\"picUrls\":[],\"picUrl\":\"/pic/3.png\",\"picCode\":\"m3\"}");
        viewModel.getImg();
        waitFor(() -> viewModel.picData.getValue().getShowType() == 3);
        // Without a video, the single picture is type 3; its URL is joined onto the server address
        // and its picCode is kept in AppPrefs.
        assertEquals("http://127.0.0.1:7001/pic/3.png", viewModel.imageUrl.get());
        assertEquals("m3", AppPrefs.getPicMd5());

        // Versions compare part by part: 1.1.10 is newer than 1.1.2.
        AppPrefs.setProtocolVersion("1.1.10");
        write("picupdate.json", "{\"picUrls\":[],\"videoUrl\":\"/video/v.mp4\"}");
        viewModel.getImg();
        waitFor(() -> viewModel.picData.getValue().getShowType() == 2);
    }

    @Test
    public void aFreshDeviceOnTheOldProtocolShowsTheOnePictureInTheImageView() throws Exception {
        // The base class leaves the protocol version empty, and on that path picUrl is shown even
        // though picUrls is not empty.
        write("picupdate.json", "{\"picUrls\":[{\"picLoopUrl\":\"/pic/1.png\"}],\"picUrl\":\"/pic/4.png\",\"picCode\":\"m4\"}");
        // Serves a real PNG copied from the stub data so that Glide can decode it.
        write("pic/4.png", Files.readAllBytes(new File("stubs/server-data/pic/1.png").toPath()));
        MainActivity activity = start();
        ImageView image = activity.findViewById(R.id.image_view);
        // Glide fades from the placeholder to the loaded picture.
        waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
        // A Glide bitmap as the second layer shows that the picture was decoded and is not just
        // the placeholder.
        assertTrue(((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        assertTrue(requestedPaths().contains("/pic/4.png"));
        assertTrue(image.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        assertEquals("m4", AppPrefs.getPicMd5());
    }

    @Test
    public void videoIsDownloadedAndLoopedThenPlaysFromTheSavedFile() throws Exception {
        AppPrefs.setProtocolVersion("1.1.2");
        write("picupdate.json", "{\"picUrls\":[],\"videoUrl\":\"/video/v.mp4\"}");
        // The bytes need not be real video: the shadow player does not decode them, and the saved
        // file is compared byte for byte.
        byte[] video = "not really a video".getBytes();
        write("video/v.mp4", video);
        File saved = new File(AppPaths.VIDEO_DIR, "cy7Video.mp4");
        // Deleted first because the video folder is a fixed path that outlives each test.
        saved.delete();
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, in order, so the second start can be checked
        // for a new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        start();
        waitFor(() -> saved.exists() && players.get(0).isPlaying());
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertTrue(players.get(0).isLooping());
        // Destroyed so that the second start() builds a fresh activity; controller then points to
        // it for the @After teardown.
        controller.pause().stop().destroy();

        start();
        waitFor(() -> players.size() == 2 && players.get(1).isPlaying());
        // Across both starts the video was fetched once, so the second start played the saved
        // file.
        assertEquals(1, Collections.frequency(requestedPaths(), "/video/v.mp4"));
    }

    @Test
    public void aCutVideoDownloadLeavesNoFileAndTheScreenClosesBeforeAnyPlayback() throws Exception {
        AppPrefs.setProtocolVersion("1.1.2");
        write("picupdate.json", "{\"picUrls\":[],\"videoUrl\":\"/video/v.mp4\"}");
        File saved = new File(AppPaths.VIDEO_DIR, "cy7Video.mp4");
        saved.delete();
        // Every request except the video goes to the usual order server; the video reply sends 64
        // KiB of zeros and cuts the connection mid-body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/video/v.mp4")
                        ? new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                        : orderServer.dispatch(request);
            }
        });
        // As on a device, a call in the wrong state fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));

        MainActivity activity = start();
        // ViewModelProviders returns the same instance the activity uses, so its errorMessage
        // reflects the real download.
        DownViewModel download = ViewModelProviders.of(activity).get(DownViewModel.class);
        waitFor(() -> download.errorMessage.getValue() != null);
        // The cut download leaves no partial file behind.
        assertFalse(saved.exists());
        controller.pause().stop().destroy();
        // Already destroyed, so null keeps the @After teardown from destroying it again.
        controller = null;
    }
}
