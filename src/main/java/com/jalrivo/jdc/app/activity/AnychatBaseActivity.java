/*
 * Base activity that ties itself to the AnyChat core SDK as its base-event listener. In onCreate,
 * after super, initSDK fetches the SDK instance once per activity and registers it. onResume and
 * onRestart register it again when the activity returns to the foreground. Every event callback
 * here is empty, so a subclass overrides only the ones it handles.
 */
package com.jalrivo.jdc.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.AppContext;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.ui.ActivityHelperInterface;

/**
 * 
 *	anyChat 封装的 activity	
 */
public class AnychatBaseActivity extends BaseActivity implements
ActivityHelperInterface, AnyChatBaseEvent {
	private SharedPreferences preferences = null;
protected AnyChatCoreSDK anyChatSDK;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initSDK();
	}
	@Override
    protected void onResume() {
		super.onResume();
		// anyChatSDK is already set here, because onCreate runs initSDK before any onResume.
		anyChatSDK.SetBaseEvent(this);
    }
	@Override
	protected void onRestart() {
		super.onRestart();
		anyChatSDK.SetBaseEvent(this);
	}
	@Override
	public AppContext getAppContext() {
		return (AppContext) getApplication();
	}
	protected void initSDK() {
		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(null);
		}
		anyChatSDK.SetBaseEvent(this);
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	
	/**
	 * Opens the preference file named by AppConfig.SHAREDPREFERENCES_NAME with MODE_APPEND on
	 * first use and keeps it for later calls on this activity.
	 */
	public SharedPreferences getPreferences() {
        if (StringUtils.isEmpty(preferences)) {
            preferences = getSharedPreferences(AppConfig.SHAREDPREFERENCES_NAME, MODE_APPEND);
        }
        return preferences;
    }
	protected final int LOCALVIDEOAUTOROTATION=1;
	/*
	 * 视频通话连接回调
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

}
