/*
 * Runs MyApplication and MainActivity under Robolectric as a JUnit test and drives them from lines
 * read on standard input. main sets system properties and starts the test; run prepares the
 * device, sets up the activity, then loops: it waits up to 20 ms for a line, advances the main
 * looper by the real time that passed, runs any started services, and hands the line to command.
 * The controller and player fields are set in run and read by the command helpers, so those
 * helpers only work once setup has returned.
 */
package cn.com.pelribex.cy7call;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.com.pelribex.cy7call.base.MyApplication;
import cn.com.pelribex.cy7call.ui.main.MainActivity;
import cn.com.pelribex.cy7call.util.AppPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host that stands in for a device: it stores the server IP (127.0.0.1, or the first
 * argument), starts MyApplication and MainActivity under Robolectric, runs the main looper in step
 * with real time and the services the app starts, and takes the user's input as typed lines:
 * tap ID, key MENU|DPAD_CENTER|BACK, fling right|left, screen, png FILE, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land", application = Launcher.Device.class)
public class Launcher {

    /** MyApplication on a device whose external storage and preferences (target/device) outlive each run. */
    public static class Device extends MyApplication {
        /**
         * super.onCreate comes last, so anything it reads or writes through shared preferences
         * already goes to target/device/shared_prefs.
         */
        @Override
        public void onCreate() {
            Path device = Paths.get("target", "device").toAbsolutePath();
            try {
                // Any IOException aborts startup as an IllegalStateException, and
                // createSymbolicLink raises one if something already sits at the link path.
                Files.createDirectories(device.resolve("shared_prefs"));
                Files.createSymbolicLink(getDataDir().toPath().resolve("shared_prefs"), device.resolve("shared_prefs"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // AppPaths computes its folders from external storage when it loads, so this must be
            // set before that class is first touched.
            ShadowEnvironment.setExternalStorageDirectory(device);
            super.onCreate();
        }
    }

    public static void main(String[] args) {
        // JUnitCore runs the test by reflection and passes no arguments, so the IP travels as a
        // property that run reads back with the same default.
        System.setProperty("cy7.ip", args.length > 0 ? args[0] : "127.0.0.1");
        // png draws through Robolectric's native graphics, which it ships for x86-64 only.
        if (System.getProperty("os.arch").matches("amd64|x86_64")) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        // Exit status is 0 only if the run succeeded; run returns after quit or after standard
        // input closes.
        System.exit(junit.run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    /** What a device gives the app: external storage and a media player that plays any file. */
    public static void prepareDevice(String ip) {
        // ShadowMediaPlayer.MediaInfo takes a duration and a preparation delay, so every data
        // source reports 10000 ms and prepares at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AppPrefs.setIp(ip);
    }

    /** Runs each service started since the last call, as Android hands it its intent. */
    public static void runStartedServices() throws Exception {
        // getNextStartedService removes each intent it returns, so the loop ends once every start
        // recorded so far has been handled.
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // The service is built but onCreate is not called; onHandleIntent runs directly on the
            // calling thread, so its work finishes before this method returns.
            Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).get();
            // onHandleIntent is protected, so it is reached by reflection, and invoke fails for a
            // started service that is not an IntentService.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        }
    }

    /**
     * Created in run; every command except quit and unknown words reads the activity through it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The last MediaPlayer the app created, set by the create listener; screen prints its state
     * only once it is non-null.
     */
    private MediaPlayer player;

    @Test
    public void run() throws Exception {
        prepareDevice(System.getProperty("cy7.ip", "127.0.0.1"));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        // setup carries the activity through create, start, resume and making it visible, so its
        // window exists before the first command.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        // readLine blocks, so it runs on its own thread and the main loop keeps advancing the
        // looper while nothing is typed; end of input or a read error queues quit.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    input.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        // As a daemon, a reader still blocked in readLine does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        System.out.println("ready");
        long last = System.currentTimeMillis();
        while (true) {
            // poll returns null after 20 ms, so the looper and services are serviced about every
            // 20 ms even with no input.
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            long now = System.currentTimeMillis();
            // The looper clock follows wall time: if 35 ms passed since the last tick, tasks due
            // within those 35 ms run now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // Services run after the looper, so one started by a task in this tick is handled in
            // the same tick.
            runStartedServices();
            // Blank lines are skipped; "tap  btn_connect" splits into ["tap", "btn_connect"]. A
            // command that lacks its second word throws ArrayIndexOutOfBoundsException, which ends
            // run.
            if (line != null && !line.isEmpty() && !command(line.split("\\s+"))) {
                break;
            }
        }
        controller.pause().stop().destroy();
    }

    /**
     * Returns false only for quit, which stops the loop in run.
     */
    private boolean command(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                // The id is a resource name, searched only in the front window, so a view behind a
                // showing dialog is not found.
                View view = find(frontWindow(), words[1]);
                System.out.println(view == null ? "no view " + words[1] : "tapped " + words[1]);
                if (view != null) {
                    view.performClick();
                }
                break;
            case "key":
                // "key BACK" becomes KEYCODE_BACK; a name KeyEvent does not know gives
                // KEYCODE_UNKNOWN.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[1]);
                Dialog dialog = frontDialog();
                // A press is a down followed by an up, sent to the showing dialog if there is one,
                // otherwise to the activity.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, code);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(event);
                    } else {
                        controller.get().dispatchKeyEvent(event);
                    }
                }
                break;
            case "fling":
                // Always the activity's rl_outer, even while a dialog is showing.
                fling(find(controller.get().getWindow().getDecorView(), "rl_outer"), "right".equals(words[1]));
                break;
            case "screen":
                print(frontWindow(), "");
                // Prints null when no toast has been shown.
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                if (player != null) {
                    System.out.println("media player: " + shadowOf(player).getState()
                            + (player.isLooping() ? ", looping" : ""));
                }
                break;
            case "png":
                View root = frontWindow();
                // The bitmap matches the front window's decor view; main turns on native graphics
                // on x86-64 so that drawing produces real pixels.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + words[1]);
                break;
            case "quit":
                return false;
            default:
                System.out.println("commands: tap ID, key MENU|DPAD_CENTER|BACK, fling right|left, screen, png FILE, quit");
        }
        return true;
    }

    private Dialog frontDialog() {
        // The latest dialog counts only while showing, so after one is dismissed, key and tap go
        // back to the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View frontWindow() {
        Dialog dialog = frontDialog();
        Activity activity = controller.get();
        return (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    private View find(View root, String idName) {
        // getIdentifier returns 0 for an unknown name, and findViewById returns null when the id
        // is not in this tree; both show up as "no view".
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    /** A 400 px stroke in 100 ms across the left of the touch area. */
    private void fling(View area, boolean right) {
        // For right, x runs from 20 to 420 at half height: moves at 25, 50, 75 and 100 ms reach x
        // 120, 220, 320 and 420, and the up comes at 100 ms, which is 4000 px/s.
        float y = area.getHeight() / 2f;
        float from = right ? 20 : 420;
        float to = right ? 420 : 20;
        // Event times use uptimeMillis, the clock that Robolectric advances with idleFor.
        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 4; step++) {
            area.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 25, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 4, y, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Each shown view with an id, a text or a description, indented by depth. */
    private void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // getResourceEntryName throws for an id with no resource entry; that view then gets no
        // name but may still print its text or description.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
            line.append(" (checked)");
        }
        if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        // Only views that added something get a line; x is printed only when translationX is
        // non-zero, for example a view slid sideways.
        if (line.length() > 0) {
            System.out.println(indent + line.toString().trim() + " (" + view.getClass().getSimpleName()
                    + (view.getTranslationX() != 0 ? ", x " + view.getX() : "") + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children indent one level deeper only under a printed parent, so containers
                // without a line add no depth.
                print(group.getChildAt(i), line.length() > 0 ? indent + "  " : indent);
            }
        }
    }
}
