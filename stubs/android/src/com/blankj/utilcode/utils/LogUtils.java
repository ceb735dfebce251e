// Stand-in for the utilcode library's LogUtils (not served here): writes the message to the Android log.
package com.blankj.utilcode.utils;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
