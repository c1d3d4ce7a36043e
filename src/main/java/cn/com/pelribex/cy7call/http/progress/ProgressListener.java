/*
 * Receives the running total read, the declared length and whether reading has ended.
 */
package cn.com.pelribex.cy7call.http.progress;

public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
