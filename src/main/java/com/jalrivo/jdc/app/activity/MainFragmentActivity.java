/*
 * Main screen that hosts three tabs (messages, contacts, settings) as fragments in one container,
 * and receives every AnyChat SDK callback for the app. The SDK instance and its out-param are
 * static, so other classes reach the same objects through getSDK and getOutParam. onCreate reads
 * the user id, initialises the SDK and fetches entryCode, in that order, because incoming buffers
 * are decrypted with both values. Decrypted buffers are parsed into ChatCmd objects and dispatched
 * by their code. Results are saved through MessageCache or announced as UserEvents on EventBus,
 * and video-call events are passed to BussinessCenter along with a dialog.
 */
package com.jalrivo.jdc.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.AppStart;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.bean.UserEvent;
import com.jalrivo.jdc.app.common.AES;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.common.UIHelper;
import com.jalrivo.jdc.app.config.BaseConst;
import com.jalrivo.jdc.app.config.BaseMethod;
import com.jalrivo.jdc.app.config.DialogFactory;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.fragment.FragmentMain;
import com.jalrivo.jdc.app.fragment.FragmentMessage;
import com.jalrivo.jdc.app.fragment.FragmentSetting;
import com.jalrivo.jdc.app.popwindow.AddPopWindow;
import com.jalrivo.jdc.app.ui.FindUserReultActivity;
import com.jalrivo.jdc.app.utils.L;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.widget.chat.Message;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 主界面：消息、通讯录、设置三个标签页，并处理 AnyChat 回调
 ***/
public class MainFragmentActivity extends OldBaseActivity implements AnyChatUserInfoEvent,
        AnyChatTextMsgEvent, AnyChatVideoCallEvent, AnyChatTransDataEvent, AnyChatBaseEvent {

    /**
     * Exposed publicly; it is the fragment at tab index 0.
     */
    public FragmentMessage fragmentMessage;
    /**
     * Attribute key for the group name in a GROUP_ADD command.
     */
    public static final String GROUPNAME = "name";
    /**
     * Attribute key for the group id in a GROUP_ADD command, read back as a Double.
     */
    public static final String GROUPID = "groupId";
    private Logger logger = Logger.getLogger("MainFragmentActivity");
    private static final String TAG = "MainFragmentActivity";
    private ImageView[] imagebuttoms;
    /**
     * Shared by every instance and by other classes. It is created once in initSdk and reused
     * afterwards, and it stays null until the first initSdk call.
     */
    public static AnyChatCoreSDK anyChatSDK = null;
    private TextView[] textViews;
    private ImageView imageAdd;
    private TextView titleName;
    /**
     * Tab chosen by the latest click. It indexes fragments, imagebuttoms, textViews and
     * titleNames.
     */
    private int index;
    /**
     * Tab currently shown; it starts at 0 to match the message tab that initFragment shows.
     */
    private int currentTadIndex;
    private Fragment[] fragments;
    private FragmentMain fragmentMain;
    private FragmentSetting fragmentSetting;
    /**
     * One slot shared by the exit, invite, request and call-resume dialogs. Assigning a new dialog
     * drops the reference to the previous one.
     */
    private Dialog dialog;
    private String[] titleNames = {"消息", "通讯录", "设置"};
    /**
     * Own user id; together with entryCode it is the key input for AES.decrypt3 and AES.encrypt3.
     */
    private int userId;
    /**
     * Second key input for the AES calls. It is filled in onCreate and must be set before any
     * trans-buffer callback can be decrypted.
     */
    private String entryCode;

    /**
     * Recreated on every onCreate and passed to TransBufferEx and AddPopWindow; getOutParam
     * returns null until then.
     */
    public static AnyChatOutParam outParam;


    public boolean isConflict = false;
    /**当前用户账号是否被移除*/
    private boolean isCurrentAccountRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main_new);
        /** 获取userid**/
        userId = SPUtils.getInt(this, "jdc_user_id",0);
        // Must run before GetUserInfo, because anyChatSDK is null until initSdk creates it.
        initSdk();
        outParam = new AnyChatOutParam();
        // Fetches the user info item selected by USER_INFO_ALGORITHM; the result becomes the
        // entryCode used by the AES calls in the buffer callbacks.
        entryCode = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
        MessageCache.saveUserInfo(this,anyChatSDK);

        initFragment();
        setAllowDestroy(true);
        // Started after the UI is built. The password-change branch stops the same service using
        // the same action and package.
        startBackServce();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-points the shared SDK's callbacks at this activity and re-runs InitSDK. onResume then
        // does the same again, so initSdk runs twice after a restart.
        initSdk();
    }

    /**
     * 每次回到前台都重新进入默认房间
     */
    @Override
    protected void onResume() {
        super.onResume();

        initSdk();
       // Re-enters the default room on every resume. The result arrives in
       // OnAnyChatEnterRoomMessage, which sets the stored login flag.
       anyChatSDK.EnterRoom(AppConfig.DEFAULT_ROOM, "");


    }

    /**
     * 初始化sdk
     */
    private void initSdk() {
        // The instance is created lazily only once; every later call only re-registers handlers
        // and options.
        if (anyChatSDK == null) {
            anyChatSDK = AnyChatCoreSDK.getInstance(this);
        }
        // Registering all five handlers makes this activity the target of every SDK callback
        // handled below.
        anyChatSDK.SetBaseEvent(this);
        anyChatSDK.SetUserInfoEvent(this);
        anyChatSDK.SetVideoCallEvent(this);
        anyChatSDK.SetTransDataEvent(this);
        anyChatSDK.SetTextMessageEvent(this);

        // The string option is applied before InitSDK and the integer option after it; keep that
        // order if these calls are moved.
        AnyChatCoreSDK.SetSDKOptionString(14, BaseConst.DEFAULT_SAVE_PATH);
        anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
        AnyChatCoreSDK.SetSDKOptionInt(98, 1);
        logger.i("initSdk");
    }

    /**
     * Returns the static out-param, which is null until the first onCreate.
     */
    public static AnyChatOutParam getOutParam() {
        return outParam;
    }

    public static AnyChatCoreSDK getSDK() {
        return anyChatSDK;
    }

    /**
     * Binds the title bar and tab views, then adds all three fragments up front with only the
     * message fragment visible. Tab 0 is styled as selected to match currentTadIndex's initial
     * value.
     */
    private void initFragment() {
        titleName = (TextView) findViewById(R.id.tv_titleName);
        imageAdd = (ImageView) findViewById(R.id.iv_title_add);
        titleName.setText(titleNames[0]);
        imageAdd.setVisibility(View.GONE);
        // The add button is only made visible on the contacts tab, so this popup opens from there.
        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPopWindow addPopWindow = new AddPopWindow(MainFragmentActivity.this,anyChatSDK,outParam);
                addPopWindow.showPopupWindow(imageAdd);
            }
        });

        fragmentMessage = new FragmentMessage();
        fragmentMain = new FragmentMain();
        fragmentSetting = new FragmentSetting();
        fragments = new Fragment[]{fragmentMessage, fragmentMain, fragmentSetting};
        imagebuttoms = new ImageView[3];
        imagebuttoms[0] = (ImageView) findViewById(R.id.ib_message);
        imagebuttoms[1] = (ImageView) findViewById(R.id.ib_contact_list);
        imagebuttoms[2] = (ImageView) findViewById(R.id.ib_setting);
        imagebuttoms[0].setSelected(true);

        textViews = new TextView[3];
        textViews[0] = (TextView) findViewById(R.id.tv_message);
        textViews[1] = (TextView) findViewById(R.id.tv_contact_list);
        textViews[2] = (TextView) findViewById(R.id.tv_setting);
        // The same ARGB colour that onTabClicked gives the selected tab.
        textViews[0].setTextColor(0xFF2D72D9);
        // One transaction adds all three fragments and hides two of them, so later tab switches
        // only hide and show.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentMessage)
                .add(R.id.fragment_container, fragmentMain)
                .add(R.id.fragment_container, fragmentSetting).hide(fragmentMain)
                .hide(fragmentSetting).show(fragmentMessage).commit();
    }

    /**
     * An unknown view id leaves index at its previous value. Example: showing contacts (1) and
     * clicking settings hides fragments[1], shows fragments[2], swaps the icon and text styles,
     * hides the add button and sets the title to 设置.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.re_message:
                index = 0;
                imageAdd.setVisibility(View.GONE);
                break;
            case R.id.re_contact_list:
                index = 1;
                imageAdd.setVisibility(View.VISIBLE);
                break;
            case R.id.re_setting:
                index = 2;
                imageAdd.setVisibility(View.GONE);
                break;
        }
        // Clicking the tab already shown commits no transaction, but the styling below is still
        // reapplied.
        if (currentTadIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTadIndex]);
            // Guards against adding a fragment twice; a second add of the same fragment would
            // throw.
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        // The old tab is deselected before the new one is selected, so when both indices are equal
        // the tab still ends up selected.
        imagebuttoms[currentTadIndex].setSelected(false);
        imagebuttoms[index].setSelected(true);
        textViews[currentTadIndex].setTextColor(0xFF999999);
        textViews[index].setTextColor(0xFF2D72D9);
        titleName.setText(titleNames[index]);
        currentTadIndex = index;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming ACTION_DOWN of the back key means back never finishes this activity directly;
        // leaving always goes through the exit dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 按返回键时弹出退出对话框
            dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_EXIT, anyChatSDK,this);
            dialog.show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * the method that start backServce
     */
    protected void startBackServce() {
        // The action alone would be an implicit intent. setPackage limits it to this app, which
        // newer Android versions require for startService.
        Intent intent = new Intent("com.jalrivo.callcenter.backservice");
        intent.setAction("com.jalrivo.callcenter.backservice");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases BussinessCenter's data after the framework teardown has run.
        BussinessCenter.getBussinessCenter().realseData();
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wparam,
                                       int lparam, int taskid) {
        // Decrypt3 returns null on failure, which sends control to the error log at the end.
        // Otherwise the JSON is parsed into a ChatCmd whose code picks the branch. Gson yields
        // numeric attributes as Double, which is why the ids are cast and then converted with
        // intValue.
        Log.d("helloanychat", "OnAnyChatTransBufferEx");
        String strReceMsg = AES.decrypt3(lpBuf, userId, entryCode, "utf-8");
        if (strReceMsg != null) {
            ChatCmd chatCmd = GsonUtil.gson2Bean(strReceMsg, ChatCmd.class);
            String code = chatCmd.getCode();
            L.i("chatActivity--code---------:", code);
            switch (code) {
                // The incoming message is handled only when it carries an id. That id is echoed
                // back in an encrypted MSG_RECV command before the message is stored.
                case AppConfig.MSG_SEND:

                    ChatCmd cmd = new ChatCmd();
                    cmd.setCode(AppConfig.MSG_RECV);
                    if (chatCmd.getAttr("id") != null) {
                        cmd.setAttr("id", chatCmd.getAttr("id"));
                        try {
                            // 回执给服务器，然后保存收到的消息
                            byte[] bytes = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, entryCode, "utf-8");
                            // The acknowledgement is sent with target id 0, using the shared
                            // outParam.
                            anyChatSDK.TransBufferEx(0, bytes, bytes.length, 0, 0, 0, outParam);
                            // Example: a dwSrcUserId of 1001 arrives as the Double 1001.0 and
                            // becomes the int 1001.
                            int srcId = ((Double) chatCmd.getAttr("dwSrcUserId")).intValue();
                            int tarId = ((Double) chatCmd.getAttr("dwTarUserId")).intValue();
                            String msg = chatCmd.getAttr("msg").toString();
                            String userName = anyChatSDK.GetUserInfo(srcId, AppConfig.USER_INFO_NAME);
                            String tarName = anyChatSDK.GetUserName(tarId);
                            Message message = new Message(0, 1,
                                    userName, srcId, "avatar",
                                    tarName, tarId, "avatar",
                                    msg, false, true, new Date());
                            // Saved with the receiver id first and the sender id second, the same
                            // order OnAnyChatTransFile uses with userId and dwUserid.
                            MessageCache.saveMessageListData(this, anyChatSDK, tarId, srcId, message);
                            // Tells subscribers to refresh the message list only after the message
                            // has been saved.
                            EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MESSAGE));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case AppConfig.GROUP_ADD:
                    logger.e(strReceMsg);
                    // Stores the new group locally first, then posts TYPE_EVENT_MAIN so the
                    // contacts view reloads.
                    int groupId = ((Double) chatCmd.getAttr(GROUPID)).intValue();
                    String groupName = String.valueOf(chatCmd.getAttr(GROUPNAME));
                    MessageCache.addGroup(getActivity(),groupId,groupName);
                    EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MAIN));
                    break;
                case AppConfig.GROUP_DEL:
                    // For delete and update, no local cache change is made; the main view is told
                    // to refresh, and the server's message is shown.
                    EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MAIN));
                    logger.e(strReceMsg);
                    UIHelper.ToastMessage(getActivity(),chatCmd.getMessage());
                    break;
                case AppConfig.GROUP_UPD:
                    EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MAIN));
                    UIHelper.ToastMessage(getActivity(),chatCmd.getMessage());
                    break;
                case AppConfig.GROUP_FINDALL:
                    logger.e(strReceMsg);
                    break;
                case AppConfig.USER_FIND:
                    // The whole decrypted JSON is handed over unparsed as the "data_list" extra.
                    Intent intent = new Intent(getActivity(),FindUserReultActivity.class);
                    intent.putExtra( "data_list",strReceMsg);
                    startActivity(intent);
                    logger.e(strReceMsg);
                    break;
                case AppConfig.USER_ADD_TO_GROUP:
                    logger.e(strReceMsg);
                    break;
                case AppConfig.USER_MOV_TO_GROUP:
                    logger.e(strReceMsg);
                    break;
                case AppConfig.USER_PRO_CHANGE_NAME:
                    UIHelper.ToastMessage(getActivity(),chatCmd.getMessage());
                    // Name and phone changes post TYPE_EVENT_SETTING so the settings tab
                    // refreshes, and they toast the server's reply.
                    EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_SETTING));
                    logger.i("修改名称"+chatCmd.getMessage());
                    break;
                case AppConfig.USER_PRO_CHANGE_TEL:
                    UIHelper.ToastMessage(getActivity(),chatCmd.getMessage());
                    EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_SETTING));
                    logger.i("修改电话"+chatCmd.getMessage());
                    break;
                case AppConfig.USER_PRO_CHANGE_PSW:
                    // 密码修改成功后注销并回到启动页
                    if(!chatCmd.getMessage().equals("密码不正确！")){
                        SPUtils.putBoolean(MainFragmentActivity.this, "jdc_is_user_login_same", false);
                        SPUtils.putBoolean(MainFragmentActivity.this, "jdc_is_user_login", false);
                        anyChatSDK.LeaveRoom(-1);
                        anyChatSDK.Logout();
                        anyChatSDK.Release();

                        Intent serviceIntent = new Intent();
                        serviceIntent.setAction("com.jalrivo.callcenter.backservice");
                        serviceIntent.setPackage(getPackageName());
                        stopService(serviceIntent);

                        Intent startIntent = new Intent();
                        startIntent.putExtra("INTENT",52);
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startIntent.setClass(MainFragmentActivity.this,AppStart.class);
                        MainFragmentActivity.this.startActivity(startIntent);
                        MainFragmentActivity.this.finish();

                        // Dismisses the shared dialog so it does not outlive the finished
                        // activity.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        logger.i("修改密码"+chatCmd.getMessage());
                    }
                    UIHelper.ToastMessage(getActivity(),chatCmd.getMessage());

                    break;
                case AppConfig.SEND_LOCATION:
                    logger.i("位置发送成功！");
                    break;
                case AppConfig.GROUP_VEDIO:
                    break;
            }
        } else {
            logger.e("解密不成功！");
        }
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
        logger.i("OnAnyChatTextMessage: fromId:" + dwFromUserid + "   toId: " + dwToUserid + "  : " + message);
        ChatCmd chatCmd = GsonUtil.gson2Bean(message, ChatCmd.class);
        String code = chatCmd.getCode();
        L.i("chatActivity--code---------:", code);
        switch (code) {
            case AppConfig.GROUP_VEDIO:
                // A new invite replaces whatever dialog is open, using the sender's id.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_INVITE, dwFromUserid, this);
                dialog.show();
                break;
            case AppConfig.GROUP_VEDIO_END:
                // Ends the call through BussinessCenter with zero flags and param and an empty
                // string.
                BussinessCenter.getBussinessCenter().onVideoCallEnd(dwFromUserid,0,0,"");
                break;
        }
    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {
        Log.d("helloanychat", "OnAnyChatTransFile:" + dwUserid + "=" + FileName + "=" + TempFilePath + "=" + dwFileLength + "=" + dwTaskId);
        // A received file is stored as a message whose sender is dwUserid and whose target is this
        // user. It carries the temp path and the file name, and the message view is then told to
        // refresh.
        Message message = new Message(2,1,
                anyChatSDK.GetUserName(dwUserid), dwUserid, TempFilePath,
                anyChatSDK.GetUserName(userId), userId, "",
                FileName, false, true, new Date());
        MessageCache.saveMessageListData(this, anyChatSDK, userId, dwUserid, message);
        EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MESSAGE));
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
        Log.d("helloanychat", "OnAnyChatTransBuffer");
        // Starts empty, so a failed decrypt still produces a toast made up of just the sender name
        // and ": ".
        String srtReceMsg = "";
        try {
            srtReceMsg = AES.decrypt3(lpBuf, userId, entryCode, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String msg = anyChatSDK.GetUserName(dwUserid) + ": " + srtReceMsg;
        UIHelper.ToastMessage(getActivity(), msg);
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
        logger.i("OnAnyChatSDKFilterData");
    }

    @Override
    public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
        logger.i("OnAnyChatUserInfoUpdate: " + dwUserId + "   " + dwType);
        // This branch only logs; neither case changes any state.
        if (dwUserId == 0 && dwType == 0) {
            logger.i("OnAnyChatUserInfoUpdate");
        }
    }


    @Override
    public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
        logger.i("OnAnyChatFriendStatus: " + dwUserId + "   " + dwStatus);
    }

    /**
     * 视频呼叫事件
     */
    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode,
                                        int dwFlags, int dwParam, String userStr) {

        logger.i("OnAnyChatVideoCallEvent: " + dwUserId + "   " + dwEventType + "  " + dwFlags + "  " + dwParam);

        // Event types 1 to 4 are forwarded to BussinessCenter. The shared dialog slot is managed
        // so that at most the latest call dialog stays visible.
        switch (dwEventType) {
            case 1:
                // 呼叫请求
                BussinessCenter.getBussinessCenter().onVideoCallRequest(dwUserId, dwFlags, dwParam, userStr);
                // Any dialog already showing is closed before the request dialog replaces it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_REQUEST, dwUserId, getActivity());
                dialog.show();
                break;
            case 2:
                // 呼叫回复
                BussinessCenter.getBussinessCenter().onVideoCallReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
                // A zero error code opens the call-resume dialog; any other code closes whatever
                // dialog is showing.
                if (dwErrorCode == 0) {
                    dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_CALLRESUME, dwUserId, getActivity());
                    dialog.show();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            case 3:
                // 视频开始
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BussinessCenter.getBussinessCenter().onVideoCallStart(dwUserId, dwFlags, dwParam, userStr);
                break;
            case 4:
                // 视频结束
                BussinessCenter.getBussinessCenter().onVideoCallEnd(dwUserId, dwFlags, dwParam, userStr);
                break;
            default:
                break;
        }
    }

    /**
     * 登录结果
     */
    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        logger.i("OnAnyChatLoginMessage: " + dwUserId + "   " + dwErrorCode);
        // On success, the own id and name are stored in BussinessCenter's static fields before the
        // room is entered. On failure the code is appended to the toast; for example, error 5
        // shows "(ErrorCode:5)".
        if (dwErrorCode == 0) {
            logger.i(getResources().getText(R.string.msg_login_success).toString());
            BussinessCenter.selfUserId = dwUserId;
            BussinessCenter.selfUserName = anyChatSDK.GetUserName(dwUserId);
            anyChatSDK.EnterRoom(AppConfig.DEFAULT_ROOM, "");
            BaseMethod.showToast(getResources().getText(R.string.msg_login_success).toString(), getActivity());
        } else {
            BaseMethod.showToast(getString(R.string.str_login_failed) + "(ErrorCode:" + dwErrorCode + ")", getActivity());
        }

    }


    /**
     * 进入房间结果
     */
    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        logger.i("OnAnyChatEnterRoomMessage:  dwRoomId: " + dwRoomId + "   dwErrorCode: " + dwErrorCode);//dwErrorCode=0，进入房间成功
        if (dwErrorCode == 0) {
            // The login flag is set only once a room has actually been entered, whether after
            // onResume or after a login.
            SPUtils.put(getActivity(), "jdc_is_user_login", true);
        }
    }


    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        logger.i("OnAnyChatOnlineUserMessage: " + dwUserNum + "   " + dwRoomId);

    }

    /**
     * 用户进出房间
     */
    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        logger.i("OnAnyChatUserAtRoomMessage: " + dwUserId + "   " + bEnter);
        // Passes both the own id and the id of the user who entered or left, so MessageCache can
        // update the contacts data.
        MessageCache.changeFragmentMain(this,userId,dwUserId,bEnter);
    }

    /**
     * 连接断开：出错时重新连接并登录
     */
    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        logger.i("OnAnyChatLinkCloseMessage:" + dwErrorCode);
        // Code 0 only shows a network-check toast. Any other code reconnects to the stored IP and
        // port and logs in again with the stored account and password, using the preference
        // defaults when a key is missing.
        if (dwErrorCode == 0) {
            BaseMethod.showToast(getString(R.string.str_networkcheck), getActivity());
        } else {
            anyChatSDK.Connect(SPUtils.getString(this, "jdc_system_ip", ""), SPUtils.getInt(this, "jdc_system_port", 0));
            anyChatSDK.Login(SPUtils.getString(this, "jdc_user_account", ""), SPUtils.getString(this, "jdc_user_password", ""));
            BaseMethod.showToast(getString(R.string.str_serverlink_close), getActivity());
        }
    }
}
