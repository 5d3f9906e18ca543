/*
 * Holds the app's shared constants (preference keys, message and group command codes, error codes)
 * and a lazily created singleton that reads and writes the SharedPreferences file named by
 * SHAREDPREFERENCES_NAME. getAppConfig must run before any instance method, because it stores the
 * Context that getPreferences opens the file with. Each write opens an editor, stores one value
 * and passes the editor to apply, which picks asynchronous apply or synchronous commit from a flag
 * fixed at class load. The cookie and User-Agent strings are cached in static fields and rebuilt
 * only when they are empty.
 */
package com.jalrivo.jdc.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jalrivo.jdc.app.common.Logger;

import java.io.File;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 */
@SuppressLint("NewApi")
public class AppConfig {
	private final static Logger logger = Logger.getLogger("AppContext");
	private static AppConfig appConfig;

	/**
	 * Creates the singleton on the first call and keeps that call's context in mContext; later
	 * calls return the same instance and ignore their context argument.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			mContext = context;
		}
		return appConfig;
	}

	private final static String APP_CONFIG = "config";

	private static String appCookie;
	private static String appUserAgent;
	private static Context mContext;

	/** 保存登录信息的SharedPreferences文件名 */
	public final static String SHAREDPREFERENCES_NAME = "jdc.pref";

	/**
	 * Evaluated once when the class loads, from the external storage root. It ends with a
	 * separator so a file name can be appended directly, and DEFAULT_IMAGE_PORTRAIT_PATH builds a
	 * subfolder on it the same way.
	 */
	public final static String DEFAULT_SAVE_IMAGE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "OSChina"
			+ File.separator;
	public final static String DEFAULT_IMAGE_PORTRAIT_PATH = DEFAULT_SAVE_IMAGE_PATH
			+ "Portrait" + File.separator;
	public final static String CONF_COOKIE = "cookie";
	public final static String CONF_ACCESSTOKEN = "accessToken";
	public final static String CONF_ACCESSSECRET = "accessSecret";
	public final static String CONF_EXPIRESIN = "expiresIn";

	public final static String CONF_LOAD_IMAGE = "perf_loadimage";
	public final static String CONF_SCROLL = "perf_scroll";
	public final static String CONF_VOICE = "perf_voice";
	public final static String CONF_CHECKUP = "perf_checkup";
	public final static String CONF_HTTPS_LOGIN = "perf_httpslogin";
	public final static String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	public static final String USER_NAME = "jdc_user_name";// 用户名称
	public static final String USER_ACCOUNT = "jdc_user_account";// 用户帐号
	public static final String USER_PASSWORD = "jdc_user_password";// 用户密码
	public static final String USER_ID = "jdc_user_id";// 用户id
	public static final String USER_IS_LOGIN = "jdc_is_user_login";// 用户是否登录
	public static final String USER_SEX = "jdc_user_sex";// 用户性别

	public static final String IS_LOGIN_FIREND = "jdc_is_user_login_same";// 用户是否登录
	
	public static final String GPS_LON = "gps_lon";// 经度
	public static final String GPS_LAT = "gps_lat";// 纬度

	public static final String SAVE_IMAGE_PATH = "save_image_path";

	public static final String USER_IP = "jdc_system_ip";
	public static final String USER_PORT = "jdc_system_port";
	public static final String USER_DO_DEL = "jdc_user_del";
	
	public static final String LOGIN_FRAG = "jdc_system_login_frag";// 记录上次登录跳转页面
	public static final int LOGIN_TO_IPSETTING = 1;// 记录上次登录跳转页面
	
	public static final String SYSTEM_SAVE_TIME = "jdc_system_save_time";
	
	public static final String USER_POSITION_FRAG = "jdc_is_user_position";
	public static final int GPS_POSITION_TIME = 10000;

	public static final String USER_CHANGE_GROUP = "jdc_user_change_group";// 用户是否修改组

	public static final String IP_SAVE_FALG = "jdc_ip_save_falg";// 设置执行的类型

	public static final String SYSTEM_UNICODE = "utf-8";

	public static final String USER_LOGIN_DATE = "jdc_user_login_date";// 用户登陆时间

	public static final int USER_INFO_ID = 1;// 自动登录保存用户ID
	public static final int USER_INFO_NAME = 2;// 自动登录保存用户用户名称
	public static final int USER_INFO_TEL = 3;// 自动登录保存用户联系方式
	public static final int USER_INFO_GROUP = 4;// 自动登录保存用户分组
	public static final int USER_INFO_ONLINE = 5;// 自动登录保存用户在线
	public static final int USER_INFO_ROOM = 6;// 自动登录保存用户所在房间
	public static final int USER_INFO_IMEI = 7;// 自动登录保存用户IMEI
	public static final int USER_INFO_IMEI_NAME = 8;// 自动登录保存用户IMEI 名称
	public static final int USER_INFO_ALGORITHM = 9;// 自动登录保存用户加密方式

	public static final int SYSTEM_ROOM_NUM = 1000;// 房间号码的范围

	public static final int DEFAULT_ROOM = 1000;

	
	public static final String MSG_HISTROY = "1001";// 历史按钮
	public static final String MSG_SEND = "1002";// 发送命令
	public static final String MSG_RECV = "1003";// 接收发送的命令

	public static final String USER_ADD_TO_GROUP = "1022";// 将用户移动老群组
	public static final String USER_MOV_TO_GROUP = "1023";// 将用户移动新群组

	public static final String USER_FIND = "1021";// 查找用户
	public static final String USER_DEL = "1023";// 删除用户

	public static final String GROUP_ADD = "1011";// 添加用户组
	public static final String GROUP_DEL = "1012";// 删除用户组
	public static final String GROUP_UPD = "1013";// 更新用户组
	public static final String GROUP_FINDALL = "1014";// 获取用户组

	public static final String USER_PRO_CHANGE_NAME = "1030";// 更新用户姓名
	public static final String USER_PRO_CHANGE_TEL = "1031";// 更新用户电话
	public static final String USER_PRO_CHANGE_PSW = "1032";// 更新用户密保问题答案
	
	public static final String SEND_LOCATION = "1101";// 更新用户位置信息
	
	public static final String GROUP_VEDIO = "11111";
	public static final String GROUP_VEDIO_END = "22222";

	public static final int CHANGE_GROUP_CODE = 200;// 返回codes

	public static final int GROUP_ID = 201;// 返回codes

	public static final String CHAT_USER_HISTORY = "chat_user_history_";// 保存上次群聊
	public static final String CHAT_HISTORY_LIST = "chat_history_list"; // 保存聊天历史
	public static final String CHAT_HISTORY_MESSAGE = "chat_history_message"; // 保存聊天历史详情
	public static final String CHAT_HISTORY_FRAGMENT = "chat_history_fragment"; // 保存发送历史fragment

	public static final String USER_INFO_SAVE = "jdc_save_user_info_";

	public static final String ERROR_COMMON = "401";
	public static final String ERROR_FORMAT = "402";// 指令的格式错误

	public static final int ERROR_SUCCESS = 0;
	public static final int ERR_TRANSBUF_CREATEFAIL = 700;
	public static final int ERR_TRANSBUF_NOTASK = 701;
	public static final int ERR_TRANSFILE_OPENFAIL = 710;
	public static final int ERR_TRANSFILE_ZEROLEN = 711;
	public static final int ERR_TRANSFILE_TOOLARGE = 712;
	public static final int ERR_TRANSFILE_READFAIL = 713;

	/**
	 * Empties the cache with "" rather than null; getCookie treats both as empty, so its next call
	 * reloads the cookie through appContext.
	 */
	public static void cleanCookie() {
		appCookie = "";
	}

	/**
	 * Returns the cached cookie when it is non-empty; otherwise it reads the "cookie" property
	 * through appContext and caches that. If that read gives null or "", the next call reads it
	 * again.
	 */
	public static String getCookie(AppContext appContext) {
		if (TextUtils.isEmpty(appCookie)) {
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}

	/**
	 * Writes only the stored preference and leaves the static appCookie unchanged, so a cookie
	 * that getCookie already cached keeps being returned until cleanCookie empties it.
	 */
	public void setCookie(String cookie) {
		setProperty("cookie", cookie);
	}

	/**
	 * 获取User-Agent：jalrivo.com/版本名_版本号/Android/系统版本/手机型号/客户端id
	 */
	public static String getUserAgent(AppContext appContext) {
		// Built once per process and then reused. For versionName "1.2" and versionCode 5 it
		// starts "jalrivo.com/1.2_5/Android/", followed by release, model and app id.
		if (TextUtils.isEmpty(appUserAgent)) {
			StringBuilder ua = new StringBuilder("jalrivo.com");
			// '/' joined with a String operand gives text, not a numeric sum; versionName "1.2"
			// with versionCode 5 appends "/1.2_5".
			ua.append('/' + appContext.getPackageInfo().versionName + '_'
					+ appContext.getPackageInfo().versionCode);// app版本信息
			ua.append("/Android");// 手机系统平台
			ua.append("/" + android.os.Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + android.os.Build.MODEL); // 手机型号
			ua.append("/" + appContext.getAppId());// 客户端id:
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * Opens the file on every call through the mContext kept by getAppConfig, with
	 * MODE_MULTI_PROCESS; no handle is cached here.
	 */
	public SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Reads the same key that CONF_LOAD_IMAGE names; when nothing is stored the result is true, so
	 * images load until false is saved.
	 */
	public boolean isLoadImage() {
		return getPreferences().getBoolean("perf_loadimage", true);
	}

	/**
	 * The three setProperty overloads each open their own editor and store one value, so writing
	 * several keys makes several separate edits.
	 */
	@SuppressWarnings("deprecation")
	public void setProperty(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value);
		apply(editor);
	}

	@SuppressWarnings("deprecation")
	public void setProperty(String key, int value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(key, value);
		apply(editor);
	}

	@SuppressWarnings("deprecation")
	public void setProperty(String key, boolean value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(key, value);
		apply(editor);
	}

	/**
	 * Returns null for a key that was never stored; getString throws ClassCastException if the int
	 * or boolean overload stored that key.
	 */
	public String getProperty(String key) {
		SharedPreferences prep = getPreferences();
		return prep.getString(key, null);
	}

	@SuppressWarnings("deprecation")
	public void removeProperty(String... keys) {
		// Putting a null string removes the key in SharedPreferences. Each key gets its own editor
		// and apply, and an empty argument list changes nothing.
		for (String key : keys) {
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putString(key, null);
			apply(editor);
		}
	}

	/**
	 * Written only by the static initializer below; it stays false until then and on older
	 * platforms, where apply falls back to commit.
	 */
	private static boolean sIsAtLeastGB;

	// Applies changes in the Editor.
	// The changes are committed in background thread in Android 2.3+,
	// and in foreground in earlier Android version.
	public void apply(SharedPreferences.Editor editor) {
		if (sIsAtLeastGB) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	static {
		// GINGERBREAD is API level 9, the first level with Editor.apply; the block runs once at
		// class load, before any apply call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sIsAtLeastGB = true;
		}
	}
}
