/*
 * Base activity that implements the AnyChat base-event and transfer-data callbacks with empty
 * bodies, so subclasses override only the events they handle. It satisfies ActivityHelperInterface
 * by returning itself and the application cast to AppContext, opens the shared preferences file
 * lazily, and gives subclasses a reusable AnyChatOutParam and a Handler bound to the thread that
 * constructs the activity.
 */
package com.jalrivo.jdc.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.AppContext;
import com.jalrivo.jdc.app.ui.ActivityHelperInterface;

/**
 * 旧版 activity 基类：提供 anyChat 回调的空实现，由子类自行初始化 SDK 并覆盖需要的回调
 */
public class OldBaseActivity extends BaseActivity implements
        ActivityHelperInterface, AnyChatBaseEvent, AnyChatTransDataEvent {
    private SharedPreferences preferences = null;
    protected AnyChatOutParam outParam = new AnyChatOutParam();
    protected Handler handler = new Handler();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public AppContext getAppContext() {
        // The cast holds only while the application object is an AppContext; otherwise a
        // ClassCastException is thrown here.
        return (AppContext) getApplication();
    }

    public SharedPreferences getPreferences() {
        // Opened on the first call and cached, so every later call returns the same private-mode
        // preferences instance.
        if (preferences == null) {
            preferences = getSharedPreferences(AppConfig.SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Empty by default: this and the SDK callbacks below do nothing unless a subclass overrides
     * them.
     */
    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath,
                                   int dwFileLength, int wParam, int lParam, int dwTaskId) {

    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {

    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wparam,
                                       int lparam, int taskid) {

    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {

    }
}
