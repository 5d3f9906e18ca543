/*
 * Shared helpers for a short toast and for the app's version name read from the package manager.
 */
package com.jalrivo.jdc.app.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 公共方法
 */
public class BaseMethod {

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取版本名称
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup prints the stack trace and yields an empty string instead of null.
            e.printStackTrace();
            return "";
        }
    }
}
