/*
 * Stand-in for the WebSocket client library's subscriber (the library is not served by any
 * registry). It subscribes to the stream of b_2.a(url, timeout, unit) and hands each event on:
 * a(WebSocket) on open, a(String) for each text message, which is parsed with Gson into the type
 * argument and handed to a(T), b() when the connection ends and a() before each reconnect.
 */
package com.b.a;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.WebSocket;

public abstract class f<T> implements Observer<Object> {
    private final Type type =
            ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    private Disposable disposable;

    /** Drops the current connection, if any. */
    public void c() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(Object event) {
        if (event instanceof WebSocket) {
            a((WebSocket) event);
        } else if (event instanceof String) {
            a((String) event);
        } else if (event == b_2.RECONNECT) {
            a();
        } else {
            b();
        }
    }

    @Override
    public void onError(Throwable e) {
        b();
    }

    @Override
    public void onComplete() {
        b();
    }

    protected abstract void a(T message);

    protected void a(String text) {
        a((T) new Gson().fromJson(text, type));
    }

    protected void a(WebSocket webSocket) {
    }

    protected void a() {
    }

    protected void b() {
    }
}
