/*
 * Runs a one-to-one chat screen on top of the AnyChat SDK. Typed text is wrapped in a ChatCmd,
 * turned into JSON, encrypted with AES.encrypt3 using the local user id and entryCode, and sent
 * with TransBufferEx; incoming TransBufferEx buffers are decrypted the same way and either shown
 * or only cached. Files are picked in FileExplorer and sent with TransFile, and a Handler-posted
 * runnable polls the task every 500 ms until it reaches 100. Every sent or received message passes
 * through notifyMsgChange, which appends it to the adapter's list when it belongs to this
 * conversation, stores it in MessageCache and posts a UserEvent. Video-call and text-command
 * callbacks replace the shared dialog field and hand call state to BussinessCenter.
 */
package com.jalrivo.jdc.app.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.jalrivo.jdc.app.bean.MessageHistory;
import com.jalrivo.jdc.app.bean.ReFile;
import com.jalrivo.jdc.app.bean.UserEvent;
import com.jalrivo.jdc.app.common.AES;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.common.UIHelper;
import com.jalrivo.jdc.app.config.BaseConst;
import com.jalrivo.jdc.app.config.DialogFactory;
import com.jalrivo.jdc.app.config.DialogGroupFactory;
import com.jalrivo.jdc.app.config.SessionItem;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.utils.L;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.widget.chat.Message;
import com.jalrivo.jdc.app.widget.chat.MessageAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面
 */
public class ChatActivity extends OldBaseActivity implements View.OnClickListener, AnyChatVideoCallEvent,
        AnyChatTextMsgEvent, AnyChatTransDataEvent, AnyChatUserInfoEvent {
    private static final Logger logger = Logger.getLogger(ChatActivity.class.getSimpleName());
    private ImageView sendBtn;
    private Button sendVoiceBtn;
    private EditText msg;
    private Button chooseFace;
    private Button addFileBtn;
    private String filePath;
    private ImageView addPic, addFile;
    private ImageView addVideo;
    private LinearLayout addLayout;
    private boolean isOpen;
    MessageHistory msgDetail;
    private int msgType;
    /**
     * Message type codes stored in each Message; the list click handler opens the receive-file
     * dialog only for rows whose type equals MSG_TYPE_FILE.
     */
    private final int MSG_TYPE_TEXT = 0;// 表示文字类型
    private final int MSG_TYPE_PIC = 1;// 表示图片类型
    private final int MSG_TYPE_FILE = 2;

    /**
     * Id of the logged-in user, read from SPUtils under "jdc_user_id" with a default of 0. It is
     * the user-id argument for encrypting outgoing buffers and for decrypting TransBufferEx input.
     */
    private int mUserId;
    /**
     * Peer id taken from the launching Intent, -1 when the extra is absent; only messages from
     * this id or from mUserId are appended to the visible list.
     */
    private int mSrcUserId;
    private String srcUserName; // 目标用户

    private ListView listView;
    private List<Message> mDataArrays;
    private MessageAdapter adapter;
    private String lastDate;       //当前最后一条消息日期
    private String receivedFilePath;
    private String receivedFileName;
    /**
     * Created lazily by handleProgressDlg and set back to null when the user cancels a transfer,
     * so the next transfer builds a fresh dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Shared out-parameter for SDK calls: TransFile writes the new task id into it and the
     * progress runnable reuses it for the percentage, so its value is whatever the most recent
     * call that filled it left there.
     */
    private AnyChatOutParam anyChatOutParam;
    private AnyChatCoreSDK anyChatSDK;
    /**
     * Holds whichever dialog is current (receive-file, calling, invite, request or call-resume);
     * most video callbacks dismiss a showing one before replacing the reference.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initSDK();
        mUserId = SPUtils.getInt(this, "jdc_user_id", 0);
        mSrcUserId = getIntent().getIntExtra("jdc_user_id", -1);
        // Prefers the cached user name and falls back to the SDK's USER_INFO_NAME field when the
        // cache has no entry for the peer or its name is empty.
        srcUserName = MessageCache.getUserInfo(this, mSrcUserId) == null
                || StringUtils.isEmpty(MessageCache.getUserInfo(this, mSrcUserId).getUserName()) ?
                anyChatSDK.GetUserInfo(mSrcUserId, AppConfig.USER_INFO_NAME) :
                MessageCache.getUserInfo(this, mSrcUserId).getUserName();

        msgType = MSG_TYPE_TEXT;
        // Key material passed to every AES.encrypt3/decrypt3 call in this class, so it has to be
        // set here, after initSDK and before any message can be sent or received.
        entryCode = anyChatSDK.GetUserInfo(mUserId, AppConfig.USER_INFO_ALGORITHM);

        // initLayout must run before initChatList, because initChatList attaches the adapter to
        // listView, which initLayout looks up.
        initLayout();
        initChatList();
        initTitleBar();
    }

    /**
     * Loads the cached conversation for the pair (mUserId, mSrcUserId), or starts an empty list,
     * and builds a new adapter over it. onResume calls this again, so messages cached while the
     * screen was paused show up. notifyMsgChange appends to this same list through
     * adapter.getData().
     */
    private void initChatList() {
        if (MessageCache.getMessageList(this, mUserId, mSrcUserId) != null) {
            mDataArrays = MessageCache.getMessageList(this, mUserId, mSrcUserId);
        } else {
            mDataArrays = new ArrayList<Message>();
        }

        adapter = new MessageAdapter(this, mDataArrays);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Message is read from the row view's tag stored under tag_message_id, not
                // from the adapter by position.
                Message message = (Message) view.getTag(R.id.tag_message_id);
                // 点击文件消息
                if (message.getType().intValue() == MSG_TYPE_FILE) {
                    ReFile reFile = new ReFile();
                    reFile.setUserName(message.getFromUserName());
                    reFile.setFileName(message.getContent());
                    // For file messages the sender-avatar field carries the file path
                    // (transTextMessage and OnAnyChatTransFile put it there), so it becomes the
                    // ReFile path here.
                    reFile.setFilePath(message.getFromUserAvatar());
                    dialog = DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_REVEIVE_FILE, reFile,
                            getActivity(), anyChatSDK, outParam);
                    dialog.show();
                }
            }
        });
    }

    private void initTitleBar() {
        // 返回
        TextView returnBtn = (TextView) findViewById(R.id.returnBtn);
        returnBtn.setText("消息");
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                destroyCurActivity();
            }
        });

        // 中间文字
        TextView text = (TextView) findViewById(R.id.titleName);
        text.setText(srcUserName);
        text.setTextColor(Color.WHITE);
        text.setVisibility(View.VISIBLE);
        // 右边图标
        ImageView people = (ImageView) findViewById(R.id.mainBtn);
        people.setImageResource(R.mipmap.chat_firend_detail);
        people.setVisibility(View.VISIBLE);
        people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peopleDetail();
            }
        });
    }

    private void peopleDetail() {
        UIHelper.showUserPro(getActivity(), mSrcUserId);
    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        // Registers this activity for base, transfer, user-info, video-call and text callbacks on
        // the shared SDK instance. onRestart calls this again to re-register and to replace
        // anyChatOutParam.
        anyChatSDK = AnyChatCoreSDK.getInstance(this);

        anyChatSDK.SetBaseEvent(this);
        anyChatSDK.SetTransDataEvent(this);
        anyChatSDK.SetUserInfoEvent(this);
        anyChatSDK.SetVideoCallEvent(this);
        anyChatSDK.SetTextMessageEvent(this);
        // 设置文件传输保存的本地路径
        AnyChatCoreSDK.SetSDKOptionString(14,
                BaseConst.DEFAULT_SAVE_PATH);
        anyChatOutParam = new AnyChatOutParam();
    }

    private void initLayout() {
        sendBtn = (ImageView) findViewById(R.id.send_msg_btn);
        addFileBtn = (Button) findViewById(R.id.add_file);
        sendVoiceBtn = (Button) findViewById(R.id.send_voice_btn);
        chooseFace = (Button) findViewById(R.id.choose_face);
        msg = (EditText) findViewById(R.id.msg);
        addLayout = (LinearLayout) findViewById(R.id.add_file_layout);
        addPic = (ImageView) findViewById(R.id.chat_add_pic);
        addFile = (ImageView) findViewById(R.id.chat_add_file);
        addVideo = (ImageView) findViewById(R.id.chat_add_video);
        listView = (ListView) findViewById(R.id.messageListview);

        // Both onTextChanged and afterTextChanged call isNull, so the send button's visibility
        // follows the input content on every edit.
        msg.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNull();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                isNull();
            }
        });

        sendBtn.setOnClickListener(this);
        addFileBtn.setOnClickListener(this);
        sendVoiceBtn.setOnClickListener(this);
        chooseFace.setOnClickListener(this);
        addPic.setOnClickListener(this);
        addFile.setOnClickListener(this);
        addVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // send_voice_btn starts a video call just as chat_add_video does. add_file opens the
        // picker without touching msgType, while chat_add_pic and chat_add_file also set msgType.
        switch (v.getId()) {
            case R.id.send_voice_btn:
                addVideo();
                break;
            case R.id.add_file:
                addFile();
                break;
            case R.id.send_msg_btn:
                sendEvent();
                break;
            case R.id.chat_add_pic:
                addPic();
                msgType = MSG_TYPE_PIC;
                break;
            case R.id.chat_add_file:
                addFile();
                msgType = MSG_TYPE_FILE;
                break;
            case R.id.chat_add_video:
                addVideo();
                break;
        }
    }

    /**
     * 发送事件
     */
    private void sendEvent() {
        // When the trimmed input names an existing non-directory file, it is sent as a file
        // transfer; otherwise it is sent as text. For example, typing the absolute path of an
        // existing file sends that file, while "hello" goes out as a text message. Passing false
        // to validate keeps this probe silent.
        String content = msg.getText().toString().trim();
        if (validate(content, false)) {
            sendFile(content);
        } else {
            sendMsg();
        }
    }

    /**
     * 发起视频
     */
    private void addVideo() {
        // Replaces the global BussinessCenter.sessionItem with one for the peer before the calling
        // dialog is shown.
        BussinessCenter.sessionItem = new SessionItem(0, mSrcUserId, BussinessCenter.selfUserId);
        dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_CALLING, mSrcUserId, this);
        dialog.show();
    }

    /**
     * 选取文件
     */
    private void addFile() {
        Intent intent = new Intent();
        // Opens FileExplorer rooted at BaseConst.SDCARD_PATH with a wildcard MIME type;
        // onActivityResult matches request code 1.
        intent.setDataAndType(Uri.fromFile(new File(BaseConst.SDCARD_PATH)), "*/*");
        intent.setClass(this, FileExplorer.class);
        startActivityForResult(intent, 1);
    }

    private void addPic() {
        UIHelper.ToastMessage(this, "此功能正待完成中");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. The chosen path arrives in the "filePath"
        // extra, and a null path skips sending.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String strDir = data.getStringExtra("filePath");
                    filePath = strDir;
                    if (filePath != null) {
                        sendFile(filePath);
                    }

                    logger.i("----------------strDir------------------" + strDir);

                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送信息
     */
    private void sendMsg() {
        String content = msg.getText().toString().trim();
        if (!StringUtils.isEmpty(content)) {

            // Builds an outgoing text message from mUserId to mSrcUserId with the placeholder
            // avatar "avatar" on both sides; nothing is sent when the trimmed input is empty.
            Message message = new Message(MSG_TYPE_TEXT, 1,
                    anyChatSDK.GetUserName(mUserId), mUserId, "avatar", srcUserName,
                    mSrcUserId, "avatar", content, true, true, new Date());
            sendTextMessage(message);
        }
    }

    /**
     * 框是否为空
     */
    private void isNull() {
        if (StringUtils.isEmpty(msg.getText())) {
            sendBtn.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Task id of the last successful TransFile; read by the progress runnable and by the cancel
     * button of the progress dialog.
     */
    private int taskId = 0;

    private void sendFile(String filePath) {
        if (validate(filePath, true)) {
            this.filePath = filePath;
            // Sends the file to the peer. sendMore interprets the return code, and on success
            // anyChatOutParam holds the new task id.
            int result = anyChatSDK.TransFile(mSrcUserId, filePath, 0, 0, 0, anyChatOutParam);
            sendMore(result);
        }
    }


    /**
     * Suffix appended to every failure toast in sendMore.
     */
    String msgReturn = "，请重新选取文件发送！";

    /**
     * Only ERROR_SUCCESS starts progress polling. Each listed error code shows its own toast, and
     * any other return code is ignored without feedback.
     */
    private void sendMore(int result) {
        switch (result) {
            case AppConfig.ERROR_SUCCESS:
                // 成功返回0，否则返回错误码
                // 得到创建任务ID，以定时器开启显式进度
                taskId = anyChatOutParam.GetIntValue();
                // 启动进度检测定时器
                handler.postDelayed(runnable, 500);
                break;
            case AppConfig.ERR_TRANSBUF_CREATEFAIL:
                // 创建任务失败
                UIHelper.ToastMessage(this, "创建任务失败" + msgReturn);
                break;
            case AppConfig.ERR_TRANSBUF_NOTASK:
                // 没有该任务，或是任务已完成
                UIHelper.ToastMessage(this, "没有该任务，或是任务已完成" + msgReturn);
                break;
            case AppConfig.ERR_TRANSFILE_OPENFAIL:
                // 打开文件出错
                UIHelper.ToastMessage(this, "打开文件出错" + msgReturn);
                break;
            case AppConfig.ERR_TRANSFILE_ZEROLEN:
                // 文件长度为0
                UIHelper.ToastMessage(this, "文件长度为0" + msgReturn);
                break;
            case AppConfig.ERR_TRANSFILE_TOOLARGE:
                // 文件长度太大
                UIHelper.ToastMessage(this, "文件长度太大" + msgReturn);
                break;
            case AppConfig.ERR_TRANSFILE_READFAIL:
                // 读文件出错
                UIHelper.ToastMessage(this, "读文件出错" + msgReturn);
                break;
        }
    }

    /**
     * 验证有效性
     */
    private boolean validate(String str, boolean isFile) {
        // Returns true only for a non-empty path that exists and is not a directory. isFile
        // decides whether the reason for a false result is toasted.
        boolean state = false;
        if (StringUtils.isEmpty(str)) {
            if (isFile) {
                UIHelper.ToastMessage(this, "请选择文件...");
            }
        } else {
            File file = new File(str);
            if (!file.exists()) {
                if (isFile) {
                    UIHelper.ToastMessage(this, "文件不存在");
                }
            } else if (file.isDirectory()) {
                if (isFile) {
                    UIHelper.ToastMessage(this, "该文件是目录，请选择文件");
                }
            } else {
                state = true;
            }
        }
        return state;
    }

    /**
     * Polls the transfer task. While the query returns 0, it shows the progress dialog and sets
     * the value from anyChatOutParam (0–100), reposting itself every 500 ms until the value
     * reaches 100. At 100 it records the file message and clears the input. A non-zero query
     * result stops polling and dismisses the dialog. An exception is printed and the runnable is
     * not reposted, so polling ends there as well.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The value written into anyChatOutParam is treated as percent complete, since it
                // feeds a dialog whose maximum is 100.
                int returnFlag = anyChatSDK.QueryTransTaskInfo(-1, taskId, 1, anyChatOutParam);
                if (returnFlag == 0) {
                    handleProgressDlg();
                    mProgressDialog.setProgress(anyChatOutParam.GetIntValue());
                    if (anyChatOutParam.GetIntValue() == 100) {
                        mProgressDialog.dismiss();
                        // Drops any pending post so the completion branch runs only once.
                        handler.removeCallbacks(runnable);
                        transTextMessage();
                        msg.setText("");
                    } else {
                        handler.postDelayed(runnable, 500);
                    }
                } else {
                    handler.removeCallbacks(runnable);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 处理进度条信息
     */
    private void handleProgressDlg() {
        // The dialog is configured once and then shown again on every poll; its maximum of 100
        // matches the percentage read from the SDK.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
            mProgressDialog.setMessage("正在传送");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancels the SDK task, stops polling and discards the dialog so that a later
                    // transfer creates a new one.
                    if (anyChatOutParam != null) {
                        anyChatSDK.CancelTransTask(-1, taskId);
                        handler.removeCallbacks(runnable);
                        mProgressDialog.cancel();
                        mProgressDialog = null;
                    }

                }
            });

        }
        mProgressDialog.show();
    }

    /**
     * 发送文件
     */
    private void transTextMessage() {
        // The file name is the last segment after '/'. For example, "/sdcard/a/b.txt" gives
        // "b.txt", and a path with no '/' yields the whole string.
        String[] str = filePath.split("/");
        final String fileName = str[str.length - 1];
        // Stores the full path in the sender-avatar slot and the file name as content; the list
        // click handler reads both back to build the ReFile.
        Message message = new Message(MSG_TYPE_FILE, 1,
                anyChatSDK.GetUserName(mUserId), mUserId,
                filePath, anyChatSDK.GetUserInfo(mSrcUserId, AppConfig.USER_INFO_NAME),
                mSrcUserId, "",
                fileName, true, true, new Date());

        notifyMsgChange(message);
        // Resets msgType after a completed file transfer.
        msgType = MSG_TYPE_TEXT;
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage(Message message) {
        // Builds a MSG_SEND command with target, room, source, secret flag and text, turns it into
        // JSON and encrypts it with mUserId and entryCode. If encryption throws, strByteMsg stays
        // null and nothing is transmitted, but the message is still added locally and the input is
        // cleared.
        int result = 0;
        byte[] strByteMsg = null;
        ChatCmd chatCmd = new ChatCmd();
        try {
            chatCmd.setCode(AppConfig.MSG_SEND);
            chatCmd.setAttr("dwTarUserId", mSrcUserId);
            chatCmd.setAttr("dwRoomId", AppConfig.DEFAULT_ROOM);
            chatCmd.setAttr("dwSrcUserId", mUserId);
            chatCmd.setAttr("bSecret", 0);
            chatCmd.setAttr("msg", message.getContent());
            strByteMsg = AES.encrypt3(GsonUtil.bean2gson(chatCmd), mUserId, entryCode, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 0) {
            if (strByteMsg != null) {
                anyChatSDK.TransBufferEx(0, strByteMsg, strByteMsg.length,
                        0, 0, 0, anyChatOutParam);
            }
        }

        notifyMsgChange(message);
        msg.setText("");
    }

    /**
     * Appends the message to the visible list only when its sender is the peer or the local user.
     * The cache key always puts the local side first: a message sent from 5 to 9 is saved under
     * (5, 9), and one received from 9 by 5 is saved under (toUserId 5, fromUserId 9), so both
     * directions land in the same conversation. The EventBus post lets other screens refresh.
     */
    private void notifyMsgChange(Message message) {
        if (message.getFromUserId() == mSrcUserId
                || message.getFromUserId() == mUserId) {
            adapter.getData().add(message);
            // Scrolls to the newest row after appending.
            listView.setSelection(adapter.getCount() - 1);
        }
        if (message.getIsSend()) {
            MessageCache.saveMessageListData(this, anyChatSDK, message.getFromUserId(),
                    message.getToUserId(), message);
        } else {
            MessageCache.saveMessageListData(this, anyChatSDK, message.getToUserId(),
                    message.getFromUserId(), message);
        }

        EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MESSAGE));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending progress poll so the runnable does not run against this activity's
        // dialog after destruction.
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference flag is cleared before finishing, so it closes the screen only once.
        // initChatList still runs afterwards.
        if (SPUtils.getBoolean(this, "jdc_user_del", false)) {
            SPUtils.putBoolean(this, "jdc_user_del", false);
            finish();
        }
        // 更新消息界面
        initChatList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-registers this activity as the SDK's event listener and replaces anyChatOutParam with
        // a new instance.
        initSDK();
    }

    /**
     * 退出当前页面
     */
    private void destroyCurActivity() {
        finish();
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
        // Every enter or leave event is forwarded to MessageCache.changeFragmentMain. Only the
        // peer leaving the room closes this chat, after a toast naming them.
        MessageCache.changeFragmentMain(this, mUserId, dwUserId, bEnter);

        // 用户离开房间
        if (!bEnter) {
            // 判断用户是不是此房间的联系人
            if (dwUserId == mSrcUserId) {
                UIHelper.ToastMessage(this,
                        "\"" + anyChatSDK.GetUserName(mSrcUserId) + "\" 已离开房间", 1);
                destroyCurActivity();
            }
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // Broadcasts "NetworkDiscon" and then closes the chat when the SDK link closes.
        Intent mIntent = new Intent("NetworkDiscon");
        sendBroadcast(mIntent);
        destroyCurActivity();
    }

    // 发送文件接收回调方法
    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath,
                                   int dwFileLength, int wParam, int lParam, int dwTaskId) {
        // Records the incoming file as a received message from dwUserid to the local user. The
        // temporary path goes in the sender-avatar slot, so tapping the row opens the receive-file
        // dialog for it.
        Log.d("helloanychat", "OnAnyChatTransFile" + FileName);

        Message message = new Message(MSG_TYPE_FILE,
                1, anyChatSDK.GetUserName(dwUserid), dwUserid,
                TempFilePath, anyChatSDK.GetUserName(mUserId), mUserId, "",
                FileName, false, true, new Date());
        notifyMsgChange(message);
        this.receivedFileName = FileName;
        this.receivedFilePath = TempFilePath;
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
        Log.d("helloanychat", "OnAnyChatTransBuffer");
        String srtReceMsg = "";
        try {
            // Decrypts with mSrcUserId as the user-id argument, whereas OnAnyChatTransBufferEx
            // uses mUserId. If decryption throws, the text stays empty and the message is still
            // shown.
            srtReceMsg = AES.decrypt3(lpBuf, mSrcUserId, entryCode, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The displayed content is prefixed with the sender's name, e.g. "Bob: hi", and is also
        // shown as a toast.
        String msg = anyChatSDK.GetUserName(dwUserid) + ": " + srtReceMsg;
        Message message = new Message(MSG_TYPE_FILE, 1, anyChatSDK.GetUserInfo(dwUserid, AppConfig.USER_INFO_NAME), dwUserid,
                "avatar", "Jerry", 0, "avatar",
                msg, false, true, new Date());
        notifyMsgChange(message);
        UIHelper.ToastMessage(this, msg);

    }

    private String entryCode;

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wparam,
                                       int lparam, int taskid) {
        Log.d("helloanychat", "OnAnyChatTransBufferEx");
        // A null result means decryption failed; that case is only logged.
        String strReceMsg = AES.decrypt3(lpBuf, mUserId, entryCode, "utf-8");
        if (strReceMsg != null) {
            ChatCmd chatCmd = GsonUtil.gson2Bean(strReceMsg, ChatCmd.class);
            String code = chatCmd.getCode();

            L.i("chatActivity--code---------:", code);
            switch (code) {
                // An incoming text is acknowledged with a MSG_RECV command that echoes its "id". A
                // MSG_SEND without an "id" is neither acknowledged nor stored.
                case AppConfig.MSG_SEND:
                    // 收到文本消息，回复确认
                    ChatCmd cmd = new ChatCmd();
                    cmd.setCode(AppConfig.MSG_RECV);
                    if (chatCmd.getAttr("id") != null) {
                        cmd.setAttr("id", chatCmd.getAttr("id"));
                        try {
                            byte[] bytes = AES.encrypt3(GsonUtil.bean2gson(cmd), mUserId, entryCode, "utf-8");
                            anyChatSDK.TransBufferEx(0, bytes, bytes.length, 0, 0, 0, anyChatOutParam);

                            // Numeric attributes come back from the JSON as Double, so they are
                            // cast and narrowed to int.
                            int userId = ((Double) chatCmd.getAttr("dwSrcUserId")).intValue();
                            int tarId = ((Double) chatCmd.getAttr("dwTarUserId")).intValue();

                            String msg = chatCmd.getAttr("msg").toString();
                            String userName = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_NAME);
                            String tarName = anyChatSDK.GetUserName(tarId);
                            Message message = new Message(MSG_TYPE_TEXT, 1,
                                    userName, userId,
                                    "avatar", tarName, tarId, "avatar", msg,
                                    false, true, new Date());

                            // Only messages from the current peer go through notifyMsgChange.
                            // Others are written straight to the cache under (tarId, userId), so
                            // they appear in their own conversation later, without a row here and
                            // without an EventBus post.
                            if (userId == mSrcUserId) {
                                notifyMsgChange(message);
                            } else {
                                MessageCache.saveMessageListData(this, anyChatSDK, tarId, userId, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case AppConfig.SEND_LOCATION:
                    logger.i("位置发送成功！");
                    break;
            }
        } else {
            logger.e("解密不成功！");
        }
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
        Log.d("helloanychat", "OnAnyChatSDKFilterData");
    }

    @Override
    public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
        // 空方法
    }

    @Override
    public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
        // 当前好友状态上线则不执行，下线执行
        if (dwStatus == 0) {
            // Only a status change of the current peer closes this chat.
            if (dwUserId == mSrcUserId) {
                destroyCurActivity();
            }
        }
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String msg) {
        logger.i("OnAnyChatTextMessage: fromId:" + dwFromUserid + "   toId: " + dwToUserid + "  : " + msg);
        // The text message body is a JSON ChatCmd. GROUP_VEDIO replaces any showing dialog with an
        // invite from the sender, GROUP_VEDIO_END ends the call through BussinessCenter with zero
        // flags and parameters, and any other code is ignored.
        ChatCmd chatCmd = GsonUtil.gson2Bean(msg, ChatCmd.class);
        String code = chatCmd.getCode();

        L.i("chatActivity--code---------:", code);
        switch (code) {
            case AppConfig.GROUP_VEDIO:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_INVITE, dwFromUserid, this);
                dialog.show();
                break;

            case AppConfig.GROUP_VEDIO_END:
                BussinessCenter.getBussinessCenter().onVideoCallEnd(dwFromUserid, 0, 0, "");
                break;
        }
    }

    /**
     * 取消某个ID的通知
     */
    private void cancelNotification(int notificationId) {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
            notificationManager.cancel(notificationId);
        } catch (Exception ex) {
        }
    }

    /**
     * 音视频请求的回调方法
     */
    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode,
                                        int dwFlags, int dwParam, String userStr) {
        // Each event type is passed to BussinessCenter first, and the dialogs are adjusted
        // afterwards. For a reply (type 2), an error code of 0 shows the call-resume dialog, and
        // any other code only dismisses the dialog that is showing. Unlisted event types are only
        // logged.
        logger.i("OnAnyChatVideoCallEvent: " + dwUserId + "   " + dwEventType + "  " + dwFlags + "  " + dwParam);
        switch (dwEventType) {
            case 1:
                // 收到视频通话请求

                BussinessCenter.getBussinessCenter().onVideoCallRequest(dwUserId, dwFlags, dwParam, userStr);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_REQUEST, dwUserId, this);
                dialog.show();
                break;
            case 2: { // 视频呼叫请求的回复
                BussinessCenter.getBussinessCenter().onVideoCallReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);

                if (dwErrorCode == 0) {
                    dialog = DialogFactory.getDialog(DialogFactory.DIALOGID_CALLRESUME, dwUserId, this);
                    dialog.show();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            }
            case 3:
                // 具体视频通话开始了
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BussinessCenter.getBussinessCenter().onVideoCallStart(dwUserId, dwFlags, dwParam, userStr);
                break;
            case 4: { // 通话结束
                BussinessCenter.getBussinessCenter().onVideoCallEnd(dwUserId, dwFlags, dwParam, userStr);
                break;
            }
        }
    }


}
