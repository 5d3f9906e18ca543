/*
 * Logs into an AnyChat server, shows a list of the user's friends, and starts or answers video
 * calls from that list. onCreate registers this screen as the SDK's event listener, then connects
 * and logs in. A successful login enters a room, and later SDK notifications refresh the list.
 * updateUserList sends the SDK's friend IDs to an HTTP endpoint, and the reply fills the static
 * userList. updateUserInfo then rebuilds friendItems (own entry first) and friendIds, and
 * friendItems backs the adapter. Call events go to BussinessCenter, which also holds mContext and
 * selfUserId shared with this screen, and they open or close dialogs from DialogFactory.
 */
package com.jalrivo.jdc.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.google.gson.reflect.TypeToken;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.adapter.UserAdapter;
import com.jalrivo.jdc.app.api.ApiHttpClient;
import com.jalrivo.jdc.app.api.URLs;
import com.jalrivo.jdc.app.bean.User;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.common.UIHelper;
import com.jalrivo.jdc.app.config.BaseConst;
import com.jalrivo.jdc.app.config.BaseMethod;
import com.jalrivo.jdc.app.config.DialogFactory;
import com.jalrivo.jdc.app.config.SessionItem;
import com.jalrivo.jdc.app.config.UserItem;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.config.video.ConfigService;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserListActivityTemp extends OldBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AnyChatTextMsgEvent, AnyChatVideoCallEvent,
		AnyChatTransDataEvent, AnyChatUserInfoEvent {
	private static final Logger logger = Logger.getLogger("UserListActivity");
	/**
	 * Static, so it outlives this activity. It stays null until the first non-empty HTTP reply and
	 * is replaced whole by each later one.
	 */
	private static List<User> userList =  null;
	protected AnyChatCoreSDK anyChatSDK;
	private Dialog dialog;
	private ImageView mBtnSetting;
	private ListView mGridUsers;
	private TextView mTxtVersion;
    private UserAdapter mUserAdapter;
    
    /**
     * Backs the adapter directly, so an item's index equals its list position in onItemClick. The
     * own-user entry sits at index 0.
     */
    ArrayList<UserItem> friendItems = new ArrayList<UserItem>();
    /**
     * Holds the IDs of the server-returned friends only; the own-user entry is never added here.
     */
    ArrayList<Integer> friendIds =  new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listeners are registered before the layout, and initConnection runs last, so the adapter
		// already exists before any login traffic starts.
		initSdk();
		setContentView(R.layout.activity_main);
		findView();
		initView();
		startBackServce();
		initConnection();
	}
	
	private String getHost() {
		// The saved "host" preference is used when present; otherwise the built-in default
		// applies.
		return SPUtils.get(this, "host", "192.168.57.26").toString();// 服务端IP地址
	}
	
    private void findView() {
        mBtnSetting = (ImageView) findViewById(R.id.btn_back);
        mGridUsers = (ListView) findViewById(R.id.grid_user);
        mTxtVersion = (TextView) findViewById(R.id.txt_system_version);
    }

    private void initView() {
        mBtnSetting.setOnClickListener(this);
        mTxtVersion.setText(BaseMethod.getVersion(this)
				+ getString(R.string.company_msg));
        // The adapter is created only once, over friendItems, so later list edits need only
        // notifyDataSetChanged.
        if(StringUtils.isEmpty(mUserAdapter)){
        	mUserAdapter = new UserAdapter(this, friendItems);
        }
        mGridUsers.setAdapter(mUserAdapter);
        mGridUsers.setOnItemClickListener(this);
        
    }
    /**
     * 初始化AnyChatCoreSDK
     */
	private void initSdk() {
		// getInstance runs only the first time, but onResume calls this method again, which
		// re-registers this screen for every event type and repeats InitSDK.
		if(anyChatSDK == null){
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
		}
	     anyChatSDK.SetUserInfoEvent(this);
	     anyChatSDK.SetVideoCallEvent(this);
	     anyChatSDK.SetBaseEvent(this);
	     anyChatSDK.SetTransDataEvent(this);
	     anyChatSDK.SetTextMessageEvent(this);
		
		 AnyChatCoreSDK.SetSDKOptionString(14, BaseConst.DEFAULT_SAVE_PATH);
		 anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
		 AnyChatCoreSDK.SetSDKOptionInt(98, 1);
		 logger.i("initSdk");
	}
	
	private void initConnection(){
		logger.i("连接到服务器......");
		// Connects on fixed port 8906, and Login is issued at once. OnAnyChatConnectMessage logs
		// in again when the connect succeeds.
		anyChatSDK.Connect(getHost(), 8906);
		 anyChatSDK.Login(getAppContext().getUserName(),
				 getPreferences().getString("jdc_user_password", ""));//跟服务器登陆
	}
	
	protected void startBackServce(){
		Intent it = new Intent();
		it.setAction("com.jalrivo.callcenter.backservice");
		// setPackage makes the intent explicit to this app; Android 5.0 and later reject implicit
		// intents passed to startService.
		it.setPackage(getPackageName());
		startService(it);
	}
	/**
	 * 获取好友列表
	 */
	private void updateUserList(){
		//获取服务器上的用户列表
		int[] groups = this.anyChatSDK.GetUserGroups();
		// The group, friend and online loops below only log; they do not affect the list.
		for (int i = 0; i < groups.length; i++) {
			logger.i("GetUserGroups: "+ groups[i] + "   " + this.anyChatSDK.GetGroupName(groups[i]));
		}
		
		int[] userFrids = this.anyChatSDK.GetUserFriends();
		
		for (int i : userFrids) {
			logger.i("GetUserFriends: "+ i + "   " + this.anyChatSDK.GetUserName(i));
		}
		
		int[] onLine = this.anyChatSDK.GetOnlineUser();
		for (int i : onLine) {
			logger.i("GetOnlineUser: "+ i + "   " + this.anyChatSDK.GetUserName(i));
		}
		
		// The friend IDs are fetched again and sent as one "userIds" form parameter.
		int[] userIds = this.anyChatSDK.GetUserFriends();
		RequestParams params = new RequestParams();
		params.add("userIds", StringUtils.array2String(userIds));
		
		// With no network, a toast is shown and the current list stays as it is.
		if(!getAppContext().isNetworkConnected()){
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}else{
			ApiHttpClient.post(URLs.USER_BY_USERIDS, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					
					String result = new String(responseBody);
					logger.i("Result: "+result);
					// An empty body keeps the previous userList, and updateUserInfo still rebuilds
					// from it.
					if(StringUtils.isNotEmpty(result)){
						userList = GsonUtil.gson2Bean(result, new TypeToken<List<User>>(){});
					}
					updateUserInfo();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A failure only logs headers and body; the list is left unchanged.
					printHeaders(headers);
					if (responseBody != null) {
						logger.i(new String(responseBody));
					}
					
				}
			});
		}
	}
	/**
	 * 获取好友信息
	 */
	private void updateUserInfo(){
		// The list is rebuilt only when userList holds data, and both friend lists are cleared
		// before refilling.
		if(!StringUtils.isEmpty(userList)){
			friendItems.clear();
			friendIds.clear();
			
			//增加自己
			UserItem item = new UserItem();
			// The count is a random value from 0 to 99; for example, 0.537 × 100 = 53.7 truncates
			// to 53.
			item.setMsgCount((int) (Math.random() * 100));
			// parseInt throws NumberFormatException if the stored ID is not numeric, and the same
			// holds for each user ID in the loop below.
			int id  = Integer.parseInt(getAppContext().getUserId_2());
			item.setStatus(this.anyChatSDK.GetFriendStatus(id));
			item.setUserName(this.anyChatSDK.GetUserName(id));
			item.setUserId(id);
			friendItems.add(item);
			
			for (User user : userList) {
				UserItem temp = new UserItem();
				temp.setMsgCount((int) (Math.random() * 100));
				// The status comes from the SDK, but the name comes from the HTTP reply.
				temp.setStatus(this.anyChatSDK.GetFriendStatus(Integer.parseInt(user.getUserid())));
				temp.setUserName( user.getUsername());
				temp.setUserId(Integer.parseInt(user.getUserid()));
				friendItems.add(temp);
				friendIds.add(temp.getUserId());
			}
			if(mUserAdapter != null){
				mUserAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void printHeaders(Header[] headers) {
		if (headers == null) {
			return;
		}
		for (Header header : headers) {
			logger.i("Cookie:" + header.getName() + ":" + header.getValue());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
        // The context is set before any SDK call, so BussinessCenter can reach this screen during
        // callbacks.
        BussinessCenter.mContext = this;
        initSdk();
        
        // The list is refetched on every resume.
        updateUserList();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		realseData();

	}

	private void realseData() {
		// The shared context is cleared only if it still points here, so a newer screen's value is
		// kept.
		if (BussinessCenter.mContext == this) {
			BussinessCenter.mContext = null;
		}
		friendIds.clear();
        friendItems.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts here; a RESULT_OK from settings reapplies the video
		// configuration.
		if (resultCode == RESULT_OK) {
			ConfigService.ApplyVideoConfig(getPreferences());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSetting) {
			Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            this.startActivityForResult(intent, 1000);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes friendItems directly because the adapter was built on that list.
		UserItem item = friendItems.get(position);
		if (item != null) {
			// selfUserId is set in OnAnyChatLoginMessage; selecting your own entry shows a toast
			// and places no call.
			if (item.getUserId() == BussinessCenter.selfUserId) {
				BaseMethod.showToast(getString(R.string.str_targetwrong),this);
				return;
			}else {
				// The session records the callee first and the caller second, and the calling
				// dialog replaces the dialog field.
				BussinessCenter.sessionItem = new SessionItem(0,item.getUserId(),BussinessCenter.selfUserId);
                dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_HALL_CALLING,item.getUserId(),this);
                dialog.show();
			}
		}
		
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            	// The exit dialog opens on key press (ACTION_DOWN), not on release.
            	dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_EXIT,null,this);
                dialog.show();
                // The key is consumed, so the screen stays until the dialog confirms.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
	

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
			logger.i("OnAnyChatConnectMessage : " + bSuccess);
			if (bSuccess) {
				anyChatSDK.Login(getAppContext().getUserName(),
						getPreferences().getString("jdc_user_password", ""));//跟服务器登陆
			}
		
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		logger.i("OnAnyChatLoginMessage: "+ dwUserId + "   "+ dwErrorCode);
		// An error code of 0 means success. The own ID and name are stored for BussinessCenter,
		// then the app's room is entered with an empty password.
		if (dwErrorCode==0) {
			BussinessCenter.selfUserId = dwUserId;
			BussinessCenter.selfUserName = anyChatSDK.GetUserName(dwUserId);
			//进入登陆房间
			anyChatSDK.EnterRoom(getAppContext().getRoomId(), "");
			BaseMethod.showToast(getResources()
					.getText(R.string.msg_login_success).toString(),this);
		}else {
			BaseMethod.showToast(getString(R.string.str_login_failed)
					+ "(ErrorCode:" + dwErrorCode + ")",this);
		}
		
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		logger.i("OnAnyChatEnterRoomMessage:  dwRoomId: "+ dwRoomId + "   dwErrorCode: "+ dwErrorCode);
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		logger.i("OnAnyChatOnlineUserMessage: "+ dwUserNum + "   "+ dwRoomId);
		// Any online-user notice triggers a full HTTP refresh.
		updateUserList();
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		logger.i("OnAnyChatUserAtRoomMessage: "+ dwUserId + "   " + bEnter);
		if(bEnter){
			// On entry, the matching item is replaced by a fresh one that takes its name from the
			// SDK. An ID not in the list changes nothing, but the adapter is still notified.
			for (int i = 0; i < friendItems.size(); i++) {
				UserItem useItem = friendItems.get(i);
				if(useItem.getUserId() != dwUserId){					
					continue;
				}
				
				UserItem item = new UserItem();
				item.setMsgCount((int) (Math.random() * 100));
				item.setStatus(this.anyChatSDK.GetFriendStatus(dwUserId));//更新用户状态
				item.setUserName(this.anyChatSDK.GetUserName(dwUserId));
				item.setUserId(dwUserId);
				friendItems.set(i, item);
				break;
			   }
			
			if(mUserAdapter != null){
				mUserAdapter.notifyDataSetChanged();
			}
		}else{
			 // On exit, matching entries are removed from friendItems only; friendIds keeps the
			 // ID.
			 for (int i = 0; i < friendItems.size(); i++) {
				if(friendItems.get(i).getUserId() == dwUserId){
					friendItems.remove(i);
					if(mUserAdapter != null){
						mUserAdapter.notifyDataSetChanged();
					}
					
				}
			}
			 
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		logger.i("OnAnyChatLinkCloseMessage:"+dwErrorCode);
		// Code 0 only shows the network-check toast. Any other code reconnects to the same host
		// and port, and the login then follows in OnAnyChatConnectMessage.
		if (dwErrorCode == 0) {
			BaseMethod.showToast(getString(R.string.str_networkcheck),this);
		}else {
			BaseMethod.showToast(getString(R.string.str_serverlink_close),this);
			anyChatSDK.Connect(getHost(), 8906);
			
		}
		 	
	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
		logger.i("OnAnyChatUserInfoUpdate: "+ dwUserId + "   "+ dwType);
		// Only the pair (0, 0) triggers a refresh; other updates are just logged.
		if((dwUserId == 0)&&(dwType == 0)){
            updateUserList();
            logger.i("OnAnyChatUserInfoUpdate");
       }
		
	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
		logger.i("OnAnyChatFriendStatus: "+ dwUserId + "   "+ dwStatus);
		//更新用户状态
		onUserOnlineStatusNotify(dwUserId,dwStatus);
		
		if(mUserAdapter != null){
			mUserAdapter.notifyDataSetChanged();
		}
	}
	 /**
     * 用户在线状态消息通知时执行
     */
    public void onUserOnlineStatusNotify(int userId, int status) {
        // A user not in friendItems gets no toast and no refresh.
        UserItem item = getUserItemByUserId(userId);
        if ((item != null)) {
            String strMsg = null;
            if (status == 0) { //当用户下线时移除集合对应的数据
                int index = friendIds.indexOf(userId);
                // The own entry is absent from friendIds, so it is never removed here.
                if (index >= 0){ //好友集合中存在该用户ID
                	friendItems.remove(item);
                	// Integer.valueOf selects remove(Object); remove(int) would treat user ID 5 as
                	// index 5 and remove the sixth element.
                	friendIds.remove(Integer.valueOf(userId));
                }
                strMsg = item.getUserName() + "下线";
            } else {
            	strMsg = item.getUserName() + "上线";
            }
            BaseMethod.showToast(strMsg,this);
            // A refetch follows every status change of a known user.
            updateUserList();
        }
    }
    /**
     * 根据用户ID获取UserItem数据
     * @param userId
     * @return
     */
    public UserItem getUserItemByUserId(int userId) {
        // The scan is linear and returns the first item with the ID, or null if none matches.
        UserItem item = null;
        int userCount = friendItems.size();
        for (int i = 0; i < userCount; i++) {
        	item = friendItems.get(i);
            if ((item != null) && (item.getUserId() == userId)) {
                return item;
            }
        }
        return null;
    }
    /**
     * 用户音视频回调消息处理
     * dwEventType 1:用户请求通话 2:对方回复请求 3:连接通话 4:关闭通话
     */
	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode,final int dwFlags,
			final int dwParam, final  String userStr) {
			logger.i("OnAnyChatVideoCallEvent: "+ dwUserId + "   "+ dwEventType+ "  "+ dwFlags + "  "+ dwParam);
			// Event types other than 1 to 4 are only logged.
			switch (dwEventType) {
			case 1://收到请求
				BussinessCenter.getBussinessCenter().onVideoCallRequest(dwUserId, dwFlags, dwParam, userStr);
				// Any open dialog is closed first, so the incoming request dialog is the only one
				// showing.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_REQUEST,dwUserId,this);
				dialog.show();
				break; 
			case 2://返回请求
				//用户请求后，收到返回数据dwErrorCode==0代表可以接通
				BussinessCenter.getBussinessCenter().onVideoCallReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
				// Code 0 means the callee accepted, so the call-resume dialog is shown; any other
				// code closes the open dialog.
				if (dwErrorCode == 0) {
					dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_CALLRESUME,dwUserId,this);
					dialog.show();
				}else {

					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					
				}
				break;
			case 3://开始通话
				// The dialog is closed before BussinessCenter starts the call.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				BussinessCenter.getBussinessCenter().onVideoCallStart(dwUserId, dwFlags, dwParam, userStr);
				break;
			case 4://结束通话
				// Ending a call leaves the dialog untouched.
				BussinessCenter.getBussinessCenter().onVideoCallEnd(dwUserId, dwFlags, dwParam, userStr);
				break;
			}

	}
	
	@Override
	public void OnAnyChatTransFile(int dwUserid, String FileName,
			String TempFilePath, int dwFileLength, int wParam, int lParam,
			int dwTaskId) {
		
	      Log.d("helloanychat"
	                , "OnAnyChatTransFile:" + dwUserid + "=" + FileName + "=" + TempFilePath + "=" + dwFileLength
	                        + "=" + dwTaskId);
		// The toast shows the temporary path and the sender's name; FileName is only logged.
		String msg = "收到"+anyChatSDK.GetUserName(dwUserid)+"的"+TempFilePath;
		UIHelper.ToastMessage(this, msg);

	}

	@Override
	public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
		Log.d("helloanychat", "OnAnyChatTransBuffer");
		String srtReceMsg = "";
	        // The whole lpBuf is decoded as UTF-8 and dwLen is not used; if decoding throws, the
	        // message shown after the name is empty.
	        try {
	        	srtReceMsg = new String(lpBuf, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
		String msg= new StringBuilder(String.valueOf(anyChatSDK.GetUserName(dwUserid))).append(": ").append(srtReceMsg).toString();
		UIHelper.ToastMessage(this, msg);
	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen,
			int wparam, int lparam, int taskid) {
		// The extended buffer event is only logged; no data is read.
		logger.i("OnAnyChatTransBufferEx");

	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
		// Filter data is only logged.
		logger.i("OnAnyChatSDKFilterData");

	}

	@Override
	public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
		logger.i("OnAnyChatTextMessage: fromId:"+ dwFromUserid + "   toId: " + dwToUserid+"  : "+ message);
		// The secret flag and target ID do not affect the toast, which uses the same "name: text"
		// form as OnAnyChatTransBuffer.
		String msg= new StringBuilder(String.valueOf(anyChatSDK.GetUserName(dwFromUserid))).append(": ").append(message).toString();
		UIHelper.ToastMessage(this, msg);
	}
	
	
}
