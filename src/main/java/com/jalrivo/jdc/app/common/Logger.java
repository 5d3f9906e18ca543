/*
 * Thin wrapper over android.util.Log: each instance fixes one tag at creation and forwards info,
 * debug and error messages under it.
 */
package com.jalrivo.jdc.app.common;

import android.util.Log;

/**
 * 日志类，按标签输出到 android.util.Log
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
