/*
 * Turns AnyChat video-call events into app actions: a request records a session and, in the
 * background, broadcasts it; a non-zero reply shows a toast and drops the session; a start opens
 * VideoActivity; an end closes it and broadcasts a cancel. All state is static and shared, and
 * other screens set mContext, selfUserId and bBack before events arrive.
 */
package com.jalrivo.jdc.app.config.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bairuitech.anychat.AnyChatCoreSDK;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.config.BaseMethod;
import com.jalrivo.jdc.app.config.SessionItem;

/**
 * 视频通话业务处理：呼叫请求、回复、开始和结束
 */
public class BussinessCenter {

    private static final Logger logger = Logger.getLogger("BussinessCenter");

    // 拒绝视频通话请求的错误码
    public static final int ERRORCODE_REFUSE = 100104;

    public static int selfUserId;
    public static String selfUserName;
    /**
     * The activity that receives SDK events; when set it is used directly to start VideoActivity,
     * and it refreshes the cached application context.
     */
    public static Activity mContext;
    // 程序是否在后台运行
    public static boolean bBack = false;
    /**
     * Set on every incoming request and cleared by a non-zero reply, a call end or realseData.
     */
    public static SessionItem sessionItem;

    private static BussinessCenter mBussinessCenter;
    // 发广播用的应用上下文（mContext 可能为空）
    private static Context appContext;

    private BussinessCenter() {
    }

    public static BussinessCenter getBussinessCenter() {
        if (mBussinessCenter == null) {
            mBussinessCenter = new BussinessCenter();
        }
        return mBussinessCenter;
    }

    /**
     * Each call with a non-null mContext refreshes the cache, so the last application context is
     * still returned after mContext is cleared; the result is null only if mContext was never set.
     */
    private static Context getContext() {
        if (mContext != null) {
            appContext = mContext.getApplicationContext();
        }
        return appContext;
    }

    /**
     * 收到视频通话请求
     */
    public void onVideoCallRequest(int userId, int flags, int param, String userStr) {
        logger.i("onVideoCallRequest: " + userId);
        sessionItem = new SessionItem(0, userId, selfUserId);
        Context context = getContext();
        // The broadcast goes out only while bBack is true; in the foreground this method only
        // records the session.
        if (bBack && context != null) {
            Intent intent = new Intent("com.jalrivo.callcenter.backrequestsession");
            intent.putExtra("USERID", userId);
            intent.putExtra("USERNAME", AnyChatCoreSDK.getInstance(context).GetUserName(userId));
            context.sendBroadcast(intent);
        }
    }

    /**
     * 收到视频通话请求的回复，非 0 为对方拒绝或忙
     */
    public void onVideoCallReply(int userId, int errorCode, int flags, int param, String userStr) {
        logger.i("onVideoCallReply: " + userId + "  " + errorCode);
        if (errorCode != 0) {
            Context context = getContext();
            if (context != null) {
                // Example: errorCode 100104 selects the refusal text, and any other non-zero value
                // selects the busy text.
                int msg = errorCode == ERRORCODE_REFUSE ? R.string.str_returncode_requestrefuse
                        : R.string.str_returncode_bussiness;
                BaseMethod.showToast(context.getString(msg), context);
            }
            sessionItem = null;
        }
    }

    /**
     * 视频通话开始，打开视频会话界面
     */
    public void onVideoCallStart(int userId, int flags, int param, String userStr) {
        logger.i("onVideoCallStart: " + userId);
        Context context = mContext != null ? mContext : getContext();
        if (context == null) {
            logger.e("onVideoCallStart: 没有可用的上下文");
            return;
        }
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("USERID", userId);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only when the application context is used.
        if (mContext == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 视频通话结束，关闭视频会话界面
     */
    public void onVideoCallEnd(int userId, int flags, int param, String userStr) {
        logger.i("onVideoCallEnd: " + userId);
        if (VideoActivity.mVideoActivity != null) {
            VideoActivity.mVideoActivity.finish();
        }
        sessionItem = null;
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent("com.jalrivo.callcenter.backcancelsession");
            intent.putExtra("USERID", userId);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 清除会话数据
     */
    public void realseData() {
        sessionItem = null;
    }
}
