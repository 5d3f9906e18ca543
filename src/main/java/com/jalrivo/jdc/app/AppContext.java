/*
 * Application subclass that activities reach through getApplication() to read configuration, build
 * stable identifiers and check connectivity. Config reads and the generated app id both go through
 * the shared AppConfig instance, while the login account and user id come from SPUtils
 * preferences. getIMEI falls back to getAppId, so whichever of the two runs first may persist a
 * new UUID.
 */
package com.jalrivo.jdc.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.utils.SPUtils;

import java.util.UUID;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {
    private static final Logger logger = Logger.getLogger("AppContext");

    /**
     * 获取配置属性
     */
    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).getProperty(key);
    }

    /**
     * 获取App安装包信息
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package is logged and replaced by an empty PackageInfo, so callers never get
        // null but may read empty or zero fields.
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * 获取App唯一标识（首次生成后保存）
     */
    public String getAppId() {
        String uniqueID = getProperty(AppConfig.CONF_APP_UNIQUEID);
        // The UUID is made once and written back through AppConfig, so later calls return the same
        // value; a blank stored value is treated like a missing one.
        if (StringUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            AppConfig.getAppConfig(this).setProperty(AppConfig.CONF_APP_UNIQUEID, uniqueID);
        }
        return uniqueID;
    }

    /**
     * 获取设备号，取不到时使用App唯一标识
     */
    @SuppressWarnings("deprecation")
    public String getIMEI() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            logger.d("无法获取设备号：" + e.getMessage());
        }
        // Any failure, such as a refused permission or a null TelephonyManager, and any blank
        // device id fall back to the persistent app id.
        return StringUtils.isEmpty(imei) ? getAppId() : imei;
    }

    /**
     * 获取登录帐号
     */
    public String getUserName() {
        return SPUtils.getString(this, AppConfig.USER_ACCOUNT, "");
    }

    /**
     * 获取登录用户id
     */
    public String getUserId_2() {
        // A missing user id reads as the default 0, so this returns the text "0" rather than an
        // empty string.
        return String.valueOf(SPUtils.getInt(this, AppConfig.USER_ID, 0));
    }

    /**
     * 获取默认房间号
     */
    public int getRoomId() {
        return AppConfig.DEFAULT_ROOM;
    }

    /**
     * 检测网络是否可用
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return ni != null && ni.isConnectedOrConnecting();
    }
}
