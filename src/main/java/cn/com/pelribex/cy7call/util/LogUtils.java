/*
 * Writes a debug message both to logcat under a fixed tag and to the LogFeedback log file.
 */
package cn.com.pelribex.cy7call.util;

import android.util.Log;

import com.pelribex.logfeedback.LogFeedback;

/**
 * 文件保存日志的工具类
 */
public class LogUtils {

    public static void debug(String message) {
        Log.d("AppLoggerUtils", message);
        LogFeedback.writeLog(message);
    }
}
