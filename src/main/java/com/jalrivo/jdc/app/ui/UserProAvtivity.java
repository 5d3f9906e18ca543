/*
 * Shows a friend's profile (name, phone and group) from the local cache for the id passed in the
 * intent, and lets the user move that friend to another group, delete the friend or clear the chat
 * history with them. onCreate registers the activity for five kinds of AnyChat events, initialises
 * the SDK and then reads the cached data. The groups list is shared state: both lookup methods
 * reload it, and the dialog's row positions and groupNames follow its order. A delete or move sets
 * doType, and a later USER_MOV_TO_GROUP reply in OnAnyChatTransBufferEx uses doType to either
 * close the screen or refresh the group label.
 */
package com.jalrivo.jdc.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.bean.FriendItemsCache;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.bean.UserEvent;
import com.jalrivo.jdc.app.common.AES;
import com.jalrivo.jdc.app.common.GroupUtil;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.common.UIHelper;
import com.jalrivo.jdc.app.config.BaseConst;
import com.jalrivo.jdc.app.config.DialogGroupFactory;
import com.jalrivo.jdc.app.config.UserItem;
import com.jalrivo.jdc.app.utils.L;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.widget.chat.Message;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 用户设置界面
 */
public class UserProAvtivity extends OldBaseActivity implements View.OnClickListener,
		AnyChatTextMsgEvent, AnyChatVideoCallEvent, AnyChatTransDataEvent,
		AnyChatUserInfoEvent, AnyChatBaseEvent {
	private static final Logger logger = Logger.getLogger(UserProAvtivity.class.getSimpleName());
	private Button btnDel,btnClean;
	private LinearLayout layoutPhone, layoutName, layoutGroup;
	private TextView tvPhone, tvName, tvGroup;
	private TextView backBtn,titleName;
	private ImageView userImg;
	private String userName, userPhone, userGroup;
	/**
	 * userId is the logged-in user's id from preferences, while tagID is the friend whose profile
	 * is shown.
	 */
	private int userId;
	private int tagID;
	private RadioOnClick radioOnClick;
	private ListView areaListView;
	/**
	 * Holds the pending action (DEL_USER or MOVE_USER, 0 when none) that the next
	 * USER_MOV_TO_GROUP reply completes.
	 */
	private Integer doType = 0;
	/**
	 * Friend groups from the cache, reloaded by getUserGroupName and getInitChoose, and indexed by
	 * the dialog's row positions.
	 */
	private List<Task> groups;
	private String[] groupNames;
	private static final int DEL_USER = 1;
	private static final int MOVE_USER = 2;
	/**
	 * Read from the SDK user info for the current user and passed with userId to AES.decrypt3 and
	 * encrypt3 for every transfer buffer.
	 */
	private String entryCode;
	private Dialog dialog;
	/*
	 * AnyChatSDK 对象
	 */
	protected AnyChatCoreSDK anyChatSDK;
	/*
	 * AnyChatOutParam 回调值信息对象
	 */
	AnyChatOutParam outParam;

	/**
	 * Passed as the value of SDK option 98 in initSDK.
	 */
	protected final int LOCALVIDEOAUTOROTATION = 1; // 本地视频自动旋转配置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_pro_layout);
		/*
		 * 初始化SDK
		 */

		initSDK();

		// Without the extra, tagID is 0 and the lookups below search for a user with id 0.
		tagID = this.getIntent().getIntExtra("jdc_user_id", 0);
		userId = SPUtils.getInt(getActivity(),
				"jdc_user_id", 0);
		// Needs anyChatSDK, so initSDK must have run before this line.
		entryCode = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		UserItem userItem = MessageCache.getUserInfo(this, tagID);
		userName = userItem.getUserName();
		userPhone = userItem.getUserPhone();
		// The same outParam object is handed to the delete dialog, GroupUtil and TransBufferEx
		// calls.
		outParam = new AnyChatOutParam();
		// findView must come first, because initView and initData use the views it assigns.
		findView();
		initView();
		initData();
		// getGroupNames reads groups, which getUserGroupName filled during initData, so initData
		// must run before this line.
		groupNames = getGroupNames();
		// Starts the radio selection at the friend's current group, so the dialog opens with that
		// group already checked.
		radioOnClick = new RadioOnClick(getInitChoose());
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// Besides returning the name, this reloads groups from the cache.
		userGroup = getUserGroupName();
		// Each field falls back to a string resource when the cache has no value, for example when
		// getUserGroupName returns null.
		tvName.setText(userName != null ? userName : getActivity().getText(
				R.string.setting_frag_name_value));
		tvPhone.setText(userPhone != null ? userPhone : getActivity().getText(
				R.string.setting_frag_phone_number));
		tvGroup.setText(userGroup != null ? userGroup : getActivity().getText(
				R.string.setting_frag_group_value));

	}

	/**
	 * 初始化SDK函数
	 */
	private void initSDK() {
		// Reuses an existing instance, so repeated calls only register the handlers and options
		// again.
		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
		}

		anyChatSDK.SetUserInfoEvent(this);
		anyChatSDK.SetVideoCallEvent(this);
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.SetTransDataEvent(this);
		anyChatSDK.SetTextMessageEvent(this);
		// 设置SDK参数
		AnyChatCoreSDK.SetSDKOptionString(14,
				BaseConst.DEFAULT_SAVE_PATH);
		// Passes the device's platform API level as the first InitSDK argument.
		anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
		//设置视频自动旋转
		AnyChatCoreSDK.SetSDKOptionInt(98, LOCALVIDEOAUTOROTATION);
		logger.i("initSdk");
	}

	/**
	 * 连接服务器
	 */
	private void initConnection() {
		logger.i("连接到服务器......");
		// Uses the stored server address and port, falling back to the built-in defaults when
		// preferences lack them, then logs in with the stored credentials and enters the default
		// room.
		anyChatSDK.Connect(SPUtils.getString(this,
				"jdc_system_ip", "192.168.57.83"),
				SPUtils.getInt(this, "jdc_system_port", 8906));
		anyChatSDK.Login(SPUtils.getString(this,
				"jdc_user_name", ""),
				SPUtils.getString(this, "jdc_user_password", ""));
		anyChatSDK.EnterRoom(AppConfig.DEFAULT_ROOM,
				null);
	}

	/*
	 * 查找布局文件中的各个控件
	 */
	private void findView() {
		layoutName = (LinearLayout) findViewById(R.id.ll_setting_frag_name);
		layoutPhone = (LinearLayout) findViewById(R.id.ll_setting_frag_phone);
		layoutGroup = (LinearLayout) findViewById(R.id.ll_setting_frag_group);

		tvName = (TextView) findViewById(R.id.tv_setting_name);
		tvPhone = (TextView) findViewById(R.id.tv_setting_phone);
		tvGroup = (TextView) findViewById(R.id.tv_setting_group);
		backBtn = (TextView) findViewById(R.id.returnBtn);
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(getText(R.string.chat_user_pro));
		userImg = (ImageView) findViewById(R.id.im_setting_user_img);
		btnClean = (Button) findViewById(R.id.btn_setting_clean_chat);
		btnDel = (Button) findViewById(R.id.btn_user_del);

	}

	/*
	 * 初始化视图
	 */
	private void initView() {
		layoutGroup.setOnClickListener(this);
		userImg.setOnClickListener(this);
		btnClean.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 根据tagID在好友缓存中查找用户分组名称
	 * @return 用户分组名称
	 */
	private String getUserGroupName() {

		// Reads the friend cache of the logged-in user, not of tagID.
		FriendItemsCache friendItemsCache = MessageCache.getFragmentMain(this, userId);
		groups = friendItemsCache.getFriendGroups();
		List<List<UserItem>> friendItems = friendItemsCache.getFriendItems();
		Task taskInfo;
		// Walks every friend list for tagID and returns the name of the first group whose task id
		// equals that friend's group id.
		for (List<UserItem> listUsers : friendItems) {
			for (UserItem userItem : listUsers) {
				if (userItem.getUserId() == tagID) {
					for (Iterator<Task> iterator = groups.iterator(); iterator
							.hasNext();) {
						taskInfo = iterator.next();
						if (userItem.getGroupId() == taskInfo.getTaskId()){
							return taskInfo.getTaskName();
						}
					}
				}
			}
		}
		// Reached when the friend is not cached or its group id matches no group.
		return null;
	}

	/**
	 * 获取当前group
	 *
	 * @return
	 */
	private int getInitChoose() {
		// Returns a position in groups, matching the order of groupNames. For example, a friend
		// in the group at position 2 gives 2.
		FriendItemsCache friendItemsCache = MessageCache.getFragmentMain(this, userId);
		// This also replaces groups, so the list read by getGroupNames and RadioOnClick is the
		// latest one loaded here.
		groups = friendItemsCache.getFriendGroups();
		List<List<UserItem>> friendItems = friendItemsCache.getFriendItems();

		for (List<UserItem> listUsers : friendItems) {
			for (UserItem userItem : listUsers) {
				if (userItem.getUserId() == tagID){
					for (int i = 0; i < groups.size(); i++) {
						if (userItem.getGroupId() == groups.get(i).getTaskId()){
							return i;
						}

					}
				}
			}
		}
		// Falls back to the first row when the friend or its group is not found.
		return 0;
	}

	/**
	 * 获取分组名称
	 *
	 * @return
	 */
	private String[] getGroupNames() {

		// Position i here is groups.get(i), so a row the dialog reports maps straight back to a
		// group.
		String[] groupNames = new String[groups.size()];

		for (int i = 0; i < groups.size(); i++) {
			String groupName = groups.get(i).getTaskName();
			groupNames[i] = groupName;
		}
		return groupNames;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_setting_frag_group:
				// Set before the dialog opens, so the reply to the group change is handled as a
				// move.
				doType = MOVE_USER;
				// No buttons are added, so tapping a row fires RadioOnClick.onClick at once, and
				// that callback sends the change and dismisses the dialog.
				AlertDialog ad = new AlertDialog.Builder(
						this).setTitle("选择分组").setSingleChoiceItems(groupNames, radioOnClick.getIndex(), radioOnClick)
						.create();
				areaListView = ad.getListView();
				ad.show();
				break;

			case R.id.btn_setting_clean_chat:
				// Reads the logged-in id from preferences again and clears only the history
				// between that user and tagID.
				MessageCache.cleanUserChat(this, SPUtils.getInt(this, "jdc_user_id", 0), tagID);
				UIHelper.ToastMessage(getActivity(), "清空聊天记录成功！");
				break;
			case R.id.returnBtn:
				finish();
				break;
			case R.id.btn_user_del:
				doType = DEL_USER;
				// The dialog gets the friend id, the SDK and outParam. Completion is seen only
				// when USER_MOV_TO_GROUP arrives while doType is DEL_USER.
				dialog = DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_USER_DEL, tagID,getActivity(), anyChatSDK, outParam);
				dialog.show();
				break;

			default:
				break;
		}
	}

	/**
	 * Keeps the selected row so the next opening of the dialog preselects it.
	 */
	class RadioOnClick implements android.content.DialogInterface.OnClickListener {

		private int index;

		public RadioOnClick(int index) {

			this.index = index;
		}

		public void setIndex(int index) {

			this.index = index;
		}

		public int getIndex() {

			return index;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// For single-choice items whichButton is the row position, so it indexes groups
			// directly. For example, tapping the third row gives 2, and groups.get(2).getTaskId()
			// becomes the target group.
			setIndex(whichButton);

			changeGroup(groups.get(index).getTaskId());
			dialog.dismiss();

		}
	}

	private void changeGroup(int tarId) {
		// Sends the move request through the SDK and then updates the local cache right away,
		// without waiting for the server's reply.
		GroupUtil.changeGroup(this, tagID, tarId,
				anyChatSDK, outParam);
		MessageCache.moveUserToGroup(this, tagID, tarId);
	}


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
	public void OnAnyChatTransBuffer(int dwUserId, byte[] btBuf, int dwLen) {
		Log.d("helloanychat",
				"OnAnyChatTransBuffer");
		// If decryption throws, the message stays empty and the toast shows only the sender's name
		// followed by a colon.
		String srtReceMsg = "";
		try {
			srtReceMsg = AES.decrypt3(btBuf, userId, entryCode, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg = anyChatSDK.GetUserName(dwUserId) + ": "
				+ srtReceMsg;

		UIHelper.ToastMessage(getActivity(), msg);
	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserId, byte[] btBuf, int dwLen,
									   int wParam, int lParam, int dwTaskId) {
		Log.d("helloanychat",
				"OnAnyChatTransBufferEx");
		// A null result skips all command handling and is logged as a decryption failure.
		String strReceMsg = AES.decrypt3(btBuf, userId, entryCode, "utf-8");

		if (strReceMsg != null) {
			String code;
			// The decrypted text is JSON for a ChatCmd, and its code selects the branch below.
			ChatCmd chatmsg = GsonUtil.gson2Bean(strReceMsg, ChatCmd.class);
			code = chatmsg.getCode();
			L.i("chatActivity--code---------:", code);
			switch (code) {
				// Answers an incoming chat message with MSG_RECV carrying the same id, then stores
				// the message. Without an id attribute nothing is acknowledged or saved.
				case AppConfig.MSG_SEND:
					String srtReceMsg = "";
					ChatCmd cmd = new ChatCmd();
					cmd.setCode(AppConfig.MSG_RECV);

					if (chatmsg.getAttr("id") != null) {
						cmd.setAttr("id", chatmsg.getAttr("id"));
						byte[] srtSendMsg;
						try {
							srtSendMsg = AES
									.encrypt3(GsonUtil.bean2gson(cmd), userId,
											entryCode, "utf-8");
							anyChatSDK.TransBufferEx(0,
									srtSendMsg, srtSendMsg.length, 0, 0, 0, outParam);

							// The user id attributes are read as Double and truncated with
							// intValue.
							int dwSrcUserId = ((Double) chatmsg.getAttr("dwSrcUserId")).intValue();
							int dwTarUserId = ((Double) chatmsg.getAttr("dwTarUserId")).intValue();
							srtReceMsg = chatmsg.getAttr("msg").toString();
							String srcName = anyChatSDK.GetUserName(dwSrcUserId);
							String tarName = anyChatSDK.GetUserName(dwTarUserId);

							Message message = new Message(0,
									1, srcName, dwSrcUserId,
									"avatar", tarName, dwTarUserId,
									"avatar", srtReceMsg, false, true, new Date());

							// Stored under the target and source ids taken from the message
							// itself, not under tagID.
							MessageCache.saveMessageListData(getActivity(), anyChatSDK,
									dwTarUserId, dwSrcUserId, message);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					break;
				case AppConfig.USER_MOV_TO_GROUP:
					if (doType == DEL_USER){
						SPUtils.putBoolean(this, "jdc_user_del", true);
						MessageCache.delUser(this, userId);
						// Posts a message event so other screens subscribed on EventBus can
						// refresh.
						EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MESSAGE));
						this.finish();
						logger.i("删除好友成功！");
					} else {
						// Reloads the group name from the cache, which changeGroup has already
						// updated.
						initData();
						logger.i("修改分组成功！");
					}
					// Cleared so a later reply is not treated as the same action again.
					doType = 0;
					break;

				case AppConfig.SEND_LOCATION:
					logger.i("位置发送成功！");
					break;
			}
		} else {
			logger.e("解密不成功！");
		}

		logger.i("OnAnyChatTransBufferEx");

	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] buf, int len) {

	}

	/*
	 * 接收文件回调
	 */
	@Override
	public void OnAnyChatTransFile(int dwUserid, String FileName,
								   String TempFilePath, int dwFileLength, int wParam, int lParam,
								   int dwTaskId) {
		Log.d("helloanychat", "OnAnyChatTransFile:" + dwUserid + "="
				+ FileName + "=" + TempFilePath + "=" + dwFileLength + "="
				+ dwTaskId);

		// Records the sender, the temporary file path and the file name as a message to the
		// logged-in user.
		Message message = new Message(2,
				1, anyChatSDK.GetUserName(dwUserid), dwUserid,
				TempFilePath, anyChatSDK.GetUserName(userId), userId,
				"", FileName, false, true, new Date());

		MessageCache.saveMessageListData(this, anyChatSDK, userId, dwUserid, message);

		// Notifies EventBus subscribers that a new message was stored.
		EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MESSAGE));

	}

	@Override
	public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid,
			boolean bSecret, String message) {

	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {

	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {

	}
}
