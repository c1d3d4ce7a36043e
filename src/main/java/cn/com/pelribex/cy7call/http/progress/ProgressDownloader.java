/*
 * Builds a Retrofit download service whose OkHttp client wraps each network response body, so that
 * reading the body reports progress to one listener. build() installs a network interceptor that
 * swaps the body for a ProgressResponseBody. The caller then reads the streamed body from the
 * Observable that download() emits. As bytes are pulled, the wrapped source adds them to a running
 * total and calls the listener. The listener is shared by every response through the service, so
 * concurrent downloads report into the same object.
 */
package cn.com.pelribex.cy7call.http.progress;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads a whole URL and reports to the listener the bytes read so far as they arrive.
 */
public class ProgressDownloader {

    private final ProgressListener listener;

    public ProgressDownloader(ProgressListener listener) {
        this.listener = listener;
    }

    public DownloadService build() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), listener))
                            .build();
                })
                .build();
        // Each download names a whole URL, so the base URL is never used.
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(DownloadService.class);
    }

    public interface DownloadService {
        /**
         * Without this, Retrofit reads the whole body into memory before emitting it, and all
         * progress callbacks would fire before the caller sees any data.
         */
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        /**
         * Created on the first source() call and then reused, so the running total lives in one
         * forwarding source.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long totalBytesRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // At end of stream super.read returns -1, which must not be added: reads
                        // of 8192 and 1808 and then -1 give totals 8192, 10000 and 10000, the last
                        // with done set to true.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                        // contentLength() is the length the server declared, and it is -1 when
                        // none was sent.
                        listener.update(totalBytesRead, contentLength(), bytesRead == -1);
                        return bytesRead;
                    }
                });
            }
            return source;
        }
    }
}
