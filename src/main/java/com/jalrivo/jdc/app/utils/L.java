/*
 * Thin wrapper that forwards an info-level message to android.util.Log under the given tag.
 */
package com.jalrivo.jdc.app.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
