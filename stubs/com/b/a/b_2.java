/*
 * Stand-in for the WebSocket client library's entry point (the library is not served by any
 * registry), on OkHttp's WebSocket. The stream it gives emits, in order, the WebSocket when it
 * opens, each text message as a String, CLOSED when the connection ends and RECONNECT just before
 * it is opened again after the configured interval; disposing the subscription drops it.
 */
package com.b.a;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class b_2 {
    static final Object CLOSED = new Object();
    static final Object RECONNECT = new Object();

    private static a_2 config = new a_2.a_3().a();

    public static void a(a_2 newConfig) {
        config = newConfig;
    }

    public static Observable<Object> a(String url, long timeout, TimeUnit unit) {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, unit).build();
        Request request = new Request.Builder().url(url).build();
        return Observable.create(emitter -> new Connection(client, request, config, emitter).open());
    }

    private static class Connection extends WebSocketListener {
        private final OkHttpClient client;
        private final Request request;
        private final a_2 config;
        private final ObservableEmitter<Object> emitter;

        Connection(OkHttpClient client, Request request, a_2 config, ObservableEmitter<Object> emitter) {
            this.client = client;
            this.request = request;
            this.config = config;
            this.emitter = emitter;
        }

        void open() {
            WebSocket webSocket = client.newWebSocket(request, this);
            emitter.setCancellable(webSocket::cancel);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            log("open " + request.url());
            emitter.onNext(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log("message " + text);
            emitter.onNext(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            reconnect();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            log("failure " + t);
            reconnect();
        }

        private void reconnect() {
            if (emitter.isDisposed()) {
                return;
            }
            emitter.onNext(CLOSED);
            Schedulers.io().scheduleDirect(() -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(RECONNECT);
                    open();
                }
            }, config.reconnectInterval, config.reconnectUnit);
        }

        private void log(String message) {
            if (config.log) {
                Log.d("WebSocket", message);
            }
        }
    }
}
