/*
 * Shows a short-duration toast with the given text on the given context.
 */
package com.jalrivo.jdc.app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
