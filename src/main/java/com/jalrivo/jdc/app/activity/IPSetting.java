/*
 * Screen for entering a server IP and port that hands them back to the calling activity instead of
 * saving them. It fills both fields from values read through SPUtils, and the port falls back to
 * 8906. Save returns both trimmed values with a true flag, but only when StringUtils.isEmpty
 * reports neither field empty. Cancel and the back key return a false flag and no address. The
 * result code is always LOGIN_TO_IPSETTING, so callers tell the outcomes apart by the IP_SAVE_FALG
 * extra.
 */
package com.jalrivo.jdc.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.utils.T;
import com.jalrivo.jdc.app.widget.flatui.views.FlatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置IP地址和端口
 */
public class IPSetting extends BaseActivity {
	private FlatEditText textIP;
	private FlatEditText textPort;
	private String ip;
	private String port;
	private TextView saveBtn;
	private TextView cancelBtn;
	private Logger logger = Logger.getLogger("IPSetting");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_ip_layout);
		initView();
		// Listeners are attached after initView because that is where the buttons are looked up.
		onClick();
	}

	private void onClick() {
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ip = textIP.getText().toString().trim();
				port = textPort.getText().toString().trim();
				if (!StringUtils.isEmpty(port) && !StringUtils.isEmpty(ip)) {
					back(true);
				} else {
					logger.d("IP或端口号输入不正确！ip:" + ip + ",port:" + port);
					T.showShort(IPSetting.this, "IP或端口号输入不正确！");
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back(false);
			}
		});
	}

	/**
	 * Puts the ip and port fields into the result only when falg is true; they hold the values
	 * that the save listener read just before the call.
	 */
	private void back(boolean falg) {
		Intent intent = new Intent();
		intent.putExtra(AppConfig.IP_SAVE_FALG, falg);
		if (falg) {
			intent.putExtra(AppConfig.USER_IP, ip);
			intent.putExtra(AppConfig.USER_PORT, port);
		}
		setResult(AppConfig.LOGIN_TO_IPSETTING, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back(false) sets the result and finishes the activity, and super.onKeyDown still runs
		// afterwards for the same key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isIP(String addr) {
		if (addr.length() < 7 || addr.length() > 15 || "".equals(addr))
			return false;
		/**
		 * 判断IP格式和范围
		 */
		String rexp = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

		Pattern pat = Pattern.compile(rexp);
		Matcher mat = pat.matcher(addr);
		boolean ipAddress = mat.matches();
		return ipAddress;
	}

	/**
	 * 获取IP和端口号
	 */
	private void initView() {
		textIP = (FlatEditText) findViewById(R.id.login_ip_input);
		textPort = (FlatEditText) findViewById(R.id.login_port_input);
		saveBtn = (TextView) findViewById(R.id.login_btn_save);
		cancelBtn = (TextView) findViewById(R.id.login_btn_cancel);
		String strIP = SPUtils.get(this, AppConfig.USER_IP, "")
				.toString();
		textIP.setText(strIP + "");
		// When no port is stored, 8906 is used.
		int strPort = SPUtils.getInt(this, AppConfig.USER_PORT, 8906);
		textPort.setText(strPort + "");
	}
}
