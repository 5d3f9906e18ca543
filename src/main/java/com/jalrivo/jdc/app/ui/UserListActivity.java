/*
 * Shows the signed-in user's friend groups in an expandable list and handles the AnyChat SDK's
 * connection, login, room, friend-status, video-call, text and transparent-data callbacks for this
 * screen. On create it sets up the SDK and registers itself for five of its callback types. It
 * then builds the list from the SDK's groups and posts the user id to the server. Only a non-empty
 * reply leads on to Connect and Login. After that, a successful login enters a room, and room,
 * online, user-info and friend-status events each rebuild the group lists. Video-call events are
 * passed to BussinessCenter and replace the single tracked dialog. On destroy the activity leaves
 * the room, logs out and releases the SDK.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.google.gson.reflect.TypeToken;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.adapter.MyExpandableListAdapter;
import com.jalrivo.jdc.app.api.ApiHttpClient;
import com.jalrivo.jdc.app.api.URLs;
import com.jalrivo.jdc.app.bean.SimpleUser;
import com.jalrivo.jdc.app.bean.Task;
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

/**
 * 会话管理
 */
public class UserListActivity extends OldBaseActivity implements
		ExpandableListView.OnChildClickListener, View.OnClickListener, AnyChatTextMsgEvent,
		AnyChatVideoCallEvent, AnyChatTransDataEvent, AnyChatUserInfoEvent {

	private static final Logger logger = Logger.getLogger("UserListActivity");

	private ImageView mBtnSetting;
	/**
	 * Groups are the user's friend groups, and each group's children are the friends in it, taken
	 * from friendGroups and friendItems.
	 */
	private ExpandableListView mGridUsers;

	private MyExpandableListAdapter mUserAdapter;
	/**
	 * Only one dialog is tracked, so each new dialog overwrites this reference and video-call
	 * events dismiss whichever one is currently showing.
	 */
	private Dialog dialog;

	/**
	 * Set in initSdk, which must run before any other method here touches the SDK.
	 */
	protected AnyChatCoreSDK anyChatSDK;
	private TextView mTxtVersion;

	/**
	 * These statics are set only by a successful updateUserList reply and outlive any single
	 * activity instance.
	 */
	private static List<User> userList = null;
	private static boolean isLoadedUserInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSdk();
		ConfigService.ApplyVideoConfig(getPreferences()); // 应用音视频配置
		setContentView(R.layout.hall_layout);

		updateUserInfo();
		updateUserList();

		findView();
		initView();
		startBackServce();
	}

	/**
	 * Returns the stored "UserId" preference as a string, passing "0" as the default.
	 */
	private String getUserId_2() {
		return SPUtils.get(this, "UserId", "0").toString();
	}

	private void findView() {
		mBtnSetting = (ImageView) this.findViewById(R.id.btn_back);
		mGridUsers = (ExpandableListView) findViewById(R.id.grid_user);
		mTxtVersion = (TextView) this.findViewById(R.id.txt_system_version);
	}

	private void initView() {
		mBtnSetting.setOnClickListener(UserListActivity.this);

		mGridUsers.setGroupIndicator(null);
		mGridUsers.setOnChildClickListener(this);
		// The adapter is given the same list objects that updateUserInfo later clears and refills,
		// followed by a notify.
		if (StringUtils.isEmpty(mUserAdapter)) {
			mUserAdapter = new MyExpandableListAdapter(UserListActivity.this,
					friendGroups, friendItems);
		}
		mGridUsers.setAdapter(mUserAdapter);
	}

	/**
	 * Called from onCreate and onRestart. The instance is fetched only once, but all five
	 * callbacks are registered again on each call, so this activity becomes the listener again
	 * after a restart. Option 14 is set before InitSDK and option 98 after it.
	 */
	private void initSdk() {
		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
		}
		anyChatSDK.SetUserInfoEvent(this); // 设置用户信息回调对象
		anyChatSDK.SetVideoCallEvent(this); // 设置音视频通话会话消息回调对象
		anyChatSDK.SetBaseEvent(this); // 设置事件通知回调对象
		anyChatSDK.SetTransDataEvent(this); // 设置透明通道回调对象
		anyChatSDK.SetTextMessageEvent(this); // 设置文本消息回调对象
		AnyChatCoreSDK.SetSDKOptionString(14, BaseConst.DEFAULT_SAVE_PATH);
		anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
		AnyChatCoreSDK.SetSDKOptionInt(98, 1);
		logger.i("initSdk");
	}

	/**
	 * Reached only from a successful updateUserList reply. The password comes from the
	 * "jdc_user_password" preference and is empty when it is unset.
	 */
	private void initConnection() {
		logger.i("连接到服务器......");
		// 连接服务器
		anyChatSDK.Connect(URLs.HOST, 8906);
		// 用户登陆
		anyChatSDK.Login(getAppContext().getUserName(),
				getPreferences().getString("jdc_user_password", ""));
	}
	
	protected void startBackServce() {
		Intent intent = new Intent();
		// 设置要启动服务的action
		intent.setAction("com.jalrivo.callcenter.backservice");
		// 设置service所在程序的包名
		intent.setPackage(getPackageName());
		// 启动服务
		startService(intent);
	}

	/**
	 * friendItems.get(i) holds the children of friendGroups.get(i), so the two lists must be
	 * rebuilt together and keep the same order.
	 */
	List<List<UserItem>> friendItems = new ArrayList<List<UserItem>>();
	ArrayList<Integer> friendIds = new ArrayList<Integer>();
	ArrayList<Task> friendGroups = new ArrayList<Task>();

	/**
	 * Rebuilds the group lists from scratch. For example, if the groups are [1, 2] and group 1 has
	 * friends [10, 11] and the signed-in user is 10, then group 1 gets the children [11]. All
	 * three lists are cleared first because every callback calls this again, and without the clear
	 * the groups would repeat.
	 */
	private void updateUserInfo() {
		logger.i("---------------updateUserInfo----------------");
		int[] userGroups = anyChatSDK.GetUserGroups();
		for (int userGroup : userGroups) {
			logger.i("GetUserGroups: " + userGroup + "   "
					+ anyChatSDK.GetGroupName(userGroup));
		}

		friendItems.clear();
		friendIds.clear();
		friendGroups.clear();
		for (int userGroup : userGroups) {
			Task task = new Task();
			task.setTaskId(userGroup);
			task.setTaskName(anyChatSDK.GetGroupName(userGroup));
			friendGroups.add(task);

			int[] members = anyChatSDK.GetGroupFriends(userGroup);

			List<User> users = getUserListByUserIds(members);
			List<UserItem> items = new ArrayList<UserItem>();
			for (User u : users) {
				UserItem userItem = new UserItem();
				userItem.setMsgCount((int) (Math.random() * 100));
				// getUserid holds userId + "" from getUserByUserId, so parseInt always gets a
				// decimal int here.
				userItem.setStatus(anyChatSDK.GetFriendStatus(Integer.parseInt(u
						.getUserid())));
				userItem.setUserName(u.getUsername());
				userItem.setUserId(Integer.parseInt(u.getUserid()));
				// The user's own entry is dropped by comparing its id string with the app
				// context's id.
				if (!u.getUserid().equals(getAppContext().getUserId_2()))
					items.add(userItem);
			}
			friendItems.add(items);
		}

		// This is null on the first call from onCreate, before initView has built the adapter.
		if (null != mUserAdapter) {
			mUserAdapter.notifyDataSetChanged();
		}

		// 展开第一个分组（列表控件尚未初始化或没有分组时跳过）
		if (mGridUsers != null && !friendGroups.isEmpty()) {
			mGridUsers.expandGroup(0);
		}
	}

	/**
	 * 由userIds获得用户信息
	 */
	private List<User> getUserListByUserIds(int[] userIds) {
		// Returns one user per id in input order; an empty id array yields an empty list.
		List<User> users = new ArrayList<User>();
		for (int i = 0; i < userIds.length; i++) {
			SimpleUser user = getUserByUserId(userIds[i]);
			users.add(user);
			anyChatSDK.GetUserInfo(userIds[i], AppConfig.USER_INFO_NAME);
			anyChatSDK.GetUserInfo(userIds[i], AppConfig.USER_INFO_TEL);
			anyChatSDK.GetUserInfo(userIds[i], AppConfig.USER_INFO_GROUP);
			anyChatSDK.GetUserInfo(userIds[i], AppConfig.USER_INFO_ONLINE);
			anyChatSDK.GetUserInfo(userIds[i], AppConfig.USER_INFO_ROOM);
		}
		return users;
	}
	
	/**
	 * Fields 5 and 6 are empty until the server has sent them; an empty field counts as 0.
	 */
	private SimpleUser getUserByUserId(int userId) {
		String username = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_NAME);
		String usermobile = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_TEL);
		String groupname = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_GROUP);
		String isonline = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ONLINE);
		String number = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ROOM);
		
		SimpleUser user = new SimpleUser();
		user.setUserid(userId+"");
		user.setUsername(username);
		user.setUserPhone(usermobile);
		user.setGroupName(groupname);
		// A value that is not empty but also not numeric would make Integer.valueOf throw
		// NumberFormatException.
		user.setIsOnline(StringUtils.isEmpty(isonline) ? 0 : Integer.valueOf(isonline));
		user.setRoomNumber(StringUtils.isEmpty(number) ? 0 : Integer.valueOf(number));
		return user;
	}

	/**
	 * Called from the request failure handler; a null header array is ignored.
	 */
	private void printHeaders(Header[] headers) {
		if (headers == null) {
			return;
		}

		for (Header h : headers) {
			logger.i("Cookie:" + h.getName() + ":" + h.getValue());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:

			break;
		case Configuration.ORIENTATION_PORTRAIT:

			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// Registers this activity with the SDK again and refreshes the list when the user returns
		// to it.
		super.onRestart();
		initSdk();
		updateUserInfo();
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so BussinessCenter uses this screen as its context.
		BussinessCenter.mContext = UserListActivity.this;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the context only if it still points here, so a newer activity's context is not
		// wiped.
		if (BussinessCenter.mContext == this) {
			BussinessCenter.mContext = null;
		}
		realseData();
	}

	/**
	 * Leaves the room, logs out and releases the SDK; after this anyChatSDK must not be used.
	 */
	private void realseData() {
		logger.i("销毁数据中......");
		friendIds.clear();
		friendItems.clear();
		anyChatSDK.LeaveRoom(-1);
		anyChatSDK.Logout();
		anyChatSDK.Release();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// requestCode is not checked, so any RESULT_OK reapplies the video settings, including the
		// one from the settings screen started with code 1000.
		if (resultCode == RESULT_OK) {
			ConfigService.ApplyVideoConfig(getPreferences());
		}
	}

	@Override
	public void onClick(View v) {

		// mBtnSetting is the view with id btn_back; clicking it opens SettingActivity for a
		// result.
		if (v == mBtnSetting) {
			Intent intent = new Intent();
			intent.setClass(UserListActivity.this, SettingActivity.class);
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// The key is consumed, so the screen stays until the dialog confirms.
				dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_EXIT, null, UserListActivity.this);
				dialog.show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// ***********************AnyChat SDK 事件回调***********************
	@SuppressWarnings("deprecation")
	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {

		logger.i("OnAnyChatConnectMessage : " + bSuccess);
		// A failed connection is only logged here.
		if (bSuccess) {
			anyChatSDK.Login(getAppContext().getUserName(),
					getPreferences().getString("jdc_user_password", ""));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		logger.i("OnAnyChatLoginMessage: " + dwUserId + "   " + dwErrorCode);
		// The own id and name are stored in BussinessCenter before entering the room; onChildClick
		// later reads selfUserId. The room id comes from the app context and is entered with an
		// empty password.
		if (dwErrorCode == 0) {
			logger.i(getResources().getText(R.string.msg_login_success)
					.toString());
			BussinessCenter.selfUserId = dwUserId;
			BussinessCenter.selfUserName = anyChatSDK.GetUserName(dwUserId);

			anyChatSDK.EnterRoom(getAppContext().getRoomId(), "");

			BaseMethod.showToast(
					getResources().getText(R.string.msg_login_success)
							.toString(), UserListActivity.this);
		} else {
			BaseMethod.showToast(
					getString(R.string.str_login_failed) + "(" + "ErrorCode:"
							+ dwErrorCode + ")", UserListActivity.this);
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		logger.i("OnAnyChatEnterRoomMessage:  dwRoomId: " + dwRoomId
				+ "   dwErrorCode: " + dwErrorCode);
		// Entering a room, online-user changes and users joining or leaving each rebuild the whole
		// list.
		updateUserInfo();
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		logger.i("OnAnyChatOnlineUserMessage: " + dwUserNum + "   " + dwRoomId);
		updateUserInfo();
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		logger.i("OnAnyChatUserAtRoomMessage: " + dwUserId + "   " + bEnter);
		updateUserInfo();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		logger.i("OnAnyChatLinkCloseMessage:" + dwErrorCode);
		// Error code 0 only shows a toast. Any other code reconnects, and OnAnyChatConnectMessage
		// logs in again.
		if (dwErrorCode == 0) {
			BaseMethod.showToast(getString(R.string.str_networkcheck),
					UserListActivity.this);
		} else {
			BaseMethod.showToast(getString(R.string.str_serverlink_close),
					UserListActivity.this);
			// 重新建立连接
			anyChatSDK.Connect(URLs.HOST, 8906);
		}
	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

		logger.i("OnAnyChatUserInfoUpdate: " + dwUserId + "   " + dwType);
		// Only the (0, 0) notification triggers a rebuild; updates for a single user are just
		// logged.
		if (dwUserId == 0 && dwType == 0) {
			updateUserInfo();
			logger.i("OnAnyChatUserInfoUpdate");
		}
	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
		logger.i("OnAnyChatFriendStatus: " + dwUserId + "   " + dwStatus);
		// The whole list is rebuilt instead of patching only the one friend whose status changed.
		onUserOnlineStatusNotify(dwUserId, dwStatus);
		if (null != mUserAdapter)
			mUserAdapter.notifyDataSetChanged();
	}

	public void onUserOnlineStatusNotify(int userId, int status) {

        // 刷新好友列表以更新在线状态
		updateUserInfo();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		logger.i("OnAnyChatVideoCallEvent: " + dwUserId + "   " + dwEventType
				+ "  " + dwFlags + "  " + dwParam);
		// Types 1 to 4 are request, reply, start and end. A request replaces any dialog that is
		// showing with the incoming-call dialog. A reply with error 0 opens the call-resume
		// dialog, and any other reply dismisses the dialog. Start dismisses the dialog before
		// handing over to BussinessCenter.
		switch (dwEventType) {
		case 1: // 会话请求事件
			BussinessCenter.getBussinessCenter().onVideoCallRequest(dwUserId,
					dwFlags, dwParam, userStr);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_REQUEST, dwUserId, UserListActivity.this);
			dialog.show();
			break;
		
		case 2: // 回复会话请求事件
			BussinessCenter.getBussinessCenter().onVideoCallReply(dwUserId,
					dwErrorCode, dwFlags, dwParam, userStr);
			if (dwErrorCode == 0) {
				dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_CALLRESUME, dwUserId,
						UserListActivity.this);
				dialog.show();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			break;
		case 3: // 会话开始事件
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			BussinessCenter.getBussinessCenter().onVideoCallStart(dwUserId,
					dwFlags, dwParam, userStr);
			break;

		case 4: // 会话结束事件
			BussinessCenter.getBussinessCenter().onVideoCallEnd(dwUserId,
					dwFlags, dwParam, userStr);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnAnyChatTransFile(int dwUserid, String FileName,
			String TempFilePath, int dwFileLength, int wParam, int lParam,
			int dwTaskId) {
		Log.d("helloanychat", "OnAnyChatTransFile:" + dwUserid + "=" + FileName
				+ "=" + TempFilePath + "=" + dwFileLength + "=" + dwTaskId);
		// The toast shows the sender's name and the temporary path of the received file.
		String msg = "收到" + anyChatSDK.GetUserName(dwUserid) + "的" + TempFilePath;
		UIHelper.ToastMessage(UserListActivity.this, msg);
	}

	@Override
	public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
		Log.d("helloanychat", "OnAnyChatTransBuffer");
		String srtReceMsg = "";
		try {
			// The whole array is decoded and dwLen is not used. Every Java platform must support
			// UTF-8, so the catch is not expected to run; if it did, the message would stay empty.
			srtReceMsg = new String(lpBuf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String msg = anyChatSDK.GetUserName(dwUserid) + ": " + srtReceMsg;
		UIHelper.ToastMessage(UserListActivity.this, msg);
	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen,
			int wparam, int lparam, int taskid) {
		// Extended buffers and filtered SDK data are only logged.
		logger.i("OnAnyChatTransBufferEx");
	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
		logger.i("OnAnyChatSDKFilterData");
	}

	@Override
	public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid,
			boolean bSecret, String message) {
		logger.i("OnAnyChatTextMessage: fromId:" + dwFromUserid + "   toId: "
				+ dwToUserid + "  : " + message);
		// Every text message is shown as a toast with the sender's name, whether it is secret or
		// not and whoever it was sent to.
		String msg = anyChatSDK.GetUserName(dwFromUserid) + ": " + message;
		UIHelper.ToastMessage(UserListActivity.this, msg);
	}

	/**
	 * Posts the user id to the server. When there is no network, only a toast is shown and no
	 * connection is made. A non-empty reply stores the parsed user list and starts connect and
	 * login. An empty reply or a failed request only logs, with no retry, so no connection is made
	 * in that case.
	 */
	private void updateUserList() {
		RequestParams params = new RequestParams();
		params.add("userId", getAppContext().getUserId_2());
		if (!getAppContext().isNetworkConnected()) {
			UIHelper.ToastMessage(UserListActivity.this,
					R.string.network_not_connected);
		} else {
			ApiHttpClient.post(URLs.USER_BY_USERID, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							String result = new String(responseBody);
							if (StringUtils.isNotEmpty(result)) {
								userList = GsonUtil
										.gson2Bean(
												result,
												new TypeToken<List<User>>() {
												});
								isLoadedUserInfo = true;
								initConnection();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							printHeaders(headers);
							if (responseBody != null) {
								logger.i(new String(responseBody));
							}
						}
					});
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The two positions index friendItems directly, which works because its order matches
		// friendGroups.
		UserItem item = friendItems.get(groupPosition).get(childPosition);

		// The new session records the chosen friend and the own id saved at login, then the
		// calling dialog is shown. Returning false reports the click as not consumed.
		BussinessCenter.sessionItem = new SessionItem(0, item.getUserId(),
				BussinessCenter.selfUserId);
		dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_HALL_CALLING, item.getUserId(),
				UserListActivity.this);
		dialog.show();
		return false;
	}
}
