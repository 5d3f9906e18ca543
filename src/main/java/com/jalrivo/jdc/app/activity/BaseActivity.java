/*
 * FragmentActivity base that adds an allowDestroy flag, true by default, plus its setter.
 */
package com.jalrivo.jdc.app.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Activity 基类 Activity 应继承此类
 */
public class BaseActivity extends FragmentActivity {
	private boolean allowDestroy = true;

	public void setAllowDestroy(boolean allowDestroy) {
		this.allowDestroy = allowDestroy;
	}
}
