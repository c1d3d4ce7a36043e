/*
 * Handles each start intent on the IntentService worker thread, one at a time, so lines from
 * separate messages do not interleave in the file.
 */
package com.pelribex.logfeedback;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each message, after its time, to the day's log file, e.g. 2026-12-16.log.
 */
public class WriteLogIntentService extends IntentService {

    public WriteLogIntentService() {
        super("WriteLogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // One timestamp serves both the file name and the line's time, so a message written near
        // midnight cannot get one day's file with the next day's time.
        Date now = new Date();
        File dir = new File(LogFeedback.getLogDir());
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        // The true flag opens the file in append mode; on a write failure the stack trace is
        // printed and the message is lost.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + intent.getStringExtra("msg") + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
