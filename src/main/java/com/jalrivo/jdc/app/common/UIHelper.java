/*
 * Static UI shortcuts used by activities: short toasts, a loading dialog built from the
 * loading_dialog layout, and explicit intents that open the main screen, a friend's detail screen
 * or the video setting picker. Nothing here finishes the calling activity, so it stays on the back
 * stack.
 */
package com.jalrivo.jdc.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.ui.ConfigValueActivity;
import com.jalrivo.jdc.app.ui.UserProAvtivity;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

    /**
     * 弹出Toast消息
     */
    public static void ToastMessage(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMessage(Context cont, int msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * time goes straight to Toast as its duration, so pass Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void ToastMessage(Context cont, String msg, int time) {
        Toast.makeText(cont, msg, time).show();
    }

    /**
     * 创建加载对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        // The dialog is returned unshown; the caller must show and dismiss it.
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(v);
        return loadingDialog;
    }

    /**
     * 显示主界面
     */
    public static void showMainFragment(Activity activity) {
        Intent intent = new Intent(activity, MainFragmentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示好友详情
     */
    public static void showUserPro(Activity activity, int userId) {
        Intent intent = new Intent(activity, UserProAvtivity.class);
        // The detail screen must read the id as an int extra under the "jdc_user_id" key.
        intent.putExtra("jdc_user_id", userId);
        activity.startActivity(intent);
    }

    /**
     * 显示视频参数选择界面
     */
    public static void showSettingConfigValue(Activity activity, String key) {
        Intent intent = new Intent(activity, ConfigValueActivity.class);
        // Passed as a string extra under "key", which the picker screen must read.
        intent.putExtra("key", key);
        activity.startActivity(intent);
    }
}
