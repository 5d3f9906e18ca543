/*
 * Splash activity: shows the start layout, then after a 1500 ms delay on a main-thread Handler
 * opens LoginActivity and finishes itself so Back does not return to the splash.
 */
package com.jalrivo.jdc.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalrivo.jdc.app.activity.LoginActivity;

/**
 * 应用程序启动类：显示欢迎界面并跳转到登录界面（修改密码后也回到这里重新登录）
 */
public class AppStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AppStart.this, LoginActivity.class));
                finish();
            }
        }, 1500);
    }
}
