package com.galnelix.logger;

import android.util.Log;

/** Custom log utility */
public final class AdsATALog {

    public static boolean logEnabled = false;

    private static String TAG = "AdToApp-4.3.0";

    /** Lowest log level that is printed */
    public static int lowestLevel = Log.INFO;

    /**
     * Log long text in chunks
     * @param text
     */
    public static void logLongText(String text) {
        // Splits the text into 1000-character pieces, each logged at verbose level. For example,
        // 2500 characters give pieces of 1000, 1000 and 500. An empty string logs nothing.
        if (logEnabled && lowestLevel >= Log.VERBOSE) {
            while (text.length() > 0) {
                if (text.length() > 1000) {
                    final String chunk = text.substring(0, 1000);
                    text = text.substring(1000, text.length());
                    v(chunk);
                } else {
                    v(text);
                    text = "";
                }
            }
        }
    }

    /**
     * set logger enable\disable
     * @param isEnable
     */
    public static void setLogEnabled(boolean isEnable) {
        logEnabled = isEnable;
    }

    /**
     * set logger with log level. if set '0' then logger be disable, others seted log level and enable logger
     * @param level
     */
    public static void setLogLevel(int level) {
        // Level 0 turns logging off. Any other value turns it on and becomes the threshold, so
        // with Log.WARN only w and e messages print.
        logEnabled = level != 0;
        lowestLevel = level;
    }

    /** log information (debug), used when developing */
    public static void d(String msg) {
        d(msg, null);
    }

    /** log information (error), used when developing */
    public static void e(String msg) {
        e(msg, null);
    }

    /** log information (info), used when developing */
    public static void i(String msg) {
        i(msg, null);
    }

    /** log information (warning), used when developing */
    public static void w(String msg) {
        w(msg, null);
    }

    /** log information (verbose), used when developing */
    public static void v(String msg) {
        v(msg, null);
    }

    public static void d(String msg, Throwable tr) {
        // A message prints only when logging is on and its level is at or above lowestLevel. The
        // INFO default hides d and v.
        if (logEnabled && lowestLevel <= Log.DEBUG) {
            Log.d(TAG, msg, tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (logEnabled && lowestLevel <= Log.ERROR) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (logEnabled && lowestLevel <= Log.INFO) {
            Log.i(TAG, msg, tr);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (logEnabled && lowestLevel <= Log.WARN) {
            Log.w(TAG, msg, tr);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (logEnabled && lowestLevel <= Log.VERBOSE) {
            Log.v(TAG, msg, tr);
        }
    }

}
