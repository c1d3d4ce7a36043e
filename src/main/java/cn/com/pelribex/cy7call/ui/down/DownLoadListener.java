/*
 * Callback for DownLoadDialog that receives the saved file on success or an error message on
 * failure.
 */
package cn.com.pelribex.cy7call.ui.down;

import java.io.File;

public interface DownLoadListener {

    void onDownloaded(File file);

    void onError(String message);
}
