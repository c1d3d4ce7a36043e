/*
 * Sets up Robolectric tests that run against a local mock server. Before each test, MockWebServer
 * starts on a fixed address and dispatches to an OrderServer rooted in a fresh temporary folder;
 * the device is prepared for that address and callorders.json is seeded. Subclasses write more
 * server files with write(), poll with waitFor() and read the requests made so far with
 * requestedPaths(). After each test, the RxJava hooks are reset and the server is shut down, so a
 * scheduler installed by one test does not leak into the next.
 */
package cn.com.pelribex.cy7call;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.com.pelribex.cy7call.util.AppPrefs;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import orderserver.OrderServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets the order server on 127.0.0.1:7001 over a data folder of its own, and a device
 * as the launcher prepares it, connected to no shop yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File data;
    protected OrderServer orderServer;
    protected MockWebServer server = new MockWebServer();
    /**
     * Accumulates across calls because takeRequest removes each request from the server's queue;
     * without it, a second call would see only newer requests.
     */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        data = folder.getRoot();
        orderServer = new OrderServer(data);
        server.setDispatcher(orderServer);
        server.start(InetAddress.getByName("127.0.0.1"), 7001);
        Launcher.prepareDevice("127.0.0.1");
        AppPrefs.setProtocolVersion("");
        AppPrefs.setShopName("");
        AppPrefs.setSizeModel(2);
        write("callorders.json", "{\"makeList\":[{\"orderCode\":\"A101\"},{\"orderCode\":\"A102\"}],"
                + "\"calledList\":[{\"orderCode\":\"B201\"}]}");
    }

    @After
    public void stopServer() throws Exception {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    protected void write(String path, String text) throws Exception {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    protected void write(String path, byte[] bytes) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper and the started services, in real time, until done. */
    protected void waitFor(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.holds()) {
            // Checked before each pass, so a condition that never holds fails after about ten
            // seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Launcher.runStartedServices();
        }
    }

    /** The paths requested from the server so far. */
    protected List<String> requestedPaths() throws Exception {
        RecordedRequest request;
        // A zero timeout returns null as soon as the queue is empty, so the loop drains what has
        // arrived without waiting.
        while ((request = server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS)) != null) {
            paths.add(request.getRequestUrl().encodedPath());
        }
        return paths;
    }
}
