package com.brivetor.funtv.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Debug logging switch, also read by callers to skip building log text.
     */
    public static final boolean LOGD = true;

    public static void d(String tag, String msg) {
        if (LOGD) {
            Log.d(tag, msg);
        }
    }
}
