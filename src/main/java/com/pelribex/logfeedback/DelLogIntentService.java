package com.pelribex.logfeedback;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * One pass over the log folder that deletes the files last written more than getLogLevel() days
 * ago.
 */
public class DelLogIntentService extends IntentService {

    public DelLogIntentService() {
        super("DelLogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File[] files = new File(LogFeedback.getLogDir()).listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(LogFeedback.getLogLevel());
        for (File file : files) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
