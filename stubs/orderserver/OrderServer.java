/*
 * Stand-in for the shop's order server, which cannot be had here. It listens on 127.0.0.1:7001
 * and answers from a data folder (the first argument): the four POST paths of ApiService reply
 * with regdev.json, callorders.json, appupdate.json and picupdate.json wrapped as
 * {"code":0,"msg":"ok","data":...}; every other GET serves the folder's file at that path; a log
 * upload is stored under uploads/; and each device connected on the WebSocket path is pushed
 * {"pushAction":"refresh"} whenever callorders.json changes.
 */
package orderserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class OrderServer extends Dispatcher {
    private static final String API = "/cy7/canyin/ordererreceive/androidcallorder/";
    private static final String SOCKET = "/cy7/websocket/androidcallorderwebsocketserver";
    private static final String UPLOAD = "/cy7/logfeedback/upload";

    private final File dataDir;
    private final Set<WebSocket> sockets = new CopyOnWriteArraySet<>();

    public OrderServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        OrderServer orderServer = new OrderServer(new File(args.length > 0 ? args[0] : "stubs/server-data"));
        MockWebServer server = new MockWebServer();
        server.setDispatcher(orderServer);
        server.start(InetAddress.getByName("127.0.0.1"), 7001);
        System.out.println("order server on 127.0.0.1:7001, data in " + orderServer.dataDir);
        orderServer.watchOrders();
    }

    /** Pushes a refresh to every connected device each time callorders.json changes. */
    private void watchOrders() throws InterruptedException {
        File orders = new File(dataDir, "callorders.json");
        long seen = orders.lastModified();
        while (true) {
            Thread.sleep(300);
            if (orders.lastModified() != seen) {
                seen = orders.lastModified();
                System.out.println("orders changed: push refresh to " + sockets.size());
                push("{\"pushAction\":\"refresh\"}");
            }
        }
    }

    /** Sends the text to every connected device. */
    public void push(String text) {
        for (WebSocket socket : sockets) {
            socket.send(text);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        System.out.println(request.getMethod() + " " + path + " devId " + request.getHeader("devId"));
        try {
            if (path.equals(SOCKET)) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.add(webSocket);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        sockets.remove(webSocket);
                        webSocket.close(code, reason);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        sockets.remove(webSocket);
                    }
                });
            } else if (path.startsWith(API)) {
                return reply(path.substring(API.length()), request.getHeader("devId"));
            } else if (path.equals(UPLOAD)) {
                storeUpload(request);
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}");
            }
            File file = new File(dataDir, path);
            if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse reply(String action, String devId) throws IOException {
        if (devId == null || devId.isEmpty()) {
            return new MockResponse().setResponseCode(401);
        }
        String name = action.equals("getcallorderinfo") ? "callorders" : action;
        File file = new File(dataDir, name + ".json");
        if (!file.isFile()) {
            return new MockResponse().setBody("{\"code\":1,\"msg\":\"no " + name + "\"}");
        }
        String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody("{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
    }

    /**
     * Stores a multipart upload under uploads/TIME/: each file part by its file name, the other
     * fields as name=value lines in fields.txt.
     */
    private void storeUpload(RecordedRequest request) throws IOException {
        String type = request.getHeader("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        File dir = new File(dataDir, "uploads/" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()));
        dir.mkdirs();
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets.
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        StringBuilder fields = new StringBuilder();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int next = text.indexOf(boundary, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            String headers = text.substring(headersStart, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (fileName != null) {
                Files.write(new File(dir, new File(fileName).getName()).toPath(), content);
            } else {
                fields.append(name).append('=').append(new String(content, StandardCharsets.UTF_8)).append('\n');
            }
            start = next;
        }
        Files.write(new File(dir, "fields.txt").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("upload stored in " + dir);
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
    }
}
