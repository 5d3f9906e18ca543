/*
 * Sends a local file to one peer user through the AnyChat SDK and shows each finished send in a
 * message list. The user picks a file in FileExplorer, and the returned path is stored in
 * tempFilePath and shown in msgContent. The send button validates that path and calls TransFile. A
 * Runnable then polls the task's progress every 500 ms on the main-thread Handler, and a
 * horizontal ProgressDialog reflects it. The activity finishes itself when the peer goes offline,
 * leaves the room, or the SDK link closes.
 */
package com.jalrivo.jdc.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.common.UIHelper;
import com.jalrivo.jdc.app.config.BaseConst;
import com.jalrivo.jdc.app.config.chat.MessageListView;
import com.jalrivo.jdc.app.widget.flatui.views.FlatButton;
import com.jalrivo.jdc.app.widget.flatui.views.FlatEditText;

import java.io.File;
import java.util.ArrayList;

/**
 * 传送文件
 */
public class TransFileActivity extends OldBaseActivity implements AnyChatTransDataEvent, AnyChatUserInfoEvent {

    private FlatButton openFileBtn;
    private FlatButton sendMsgBtn;
    /**
     * Shows the chosen file path rather than typed text, and is cleared after a completed
     * transfer.
     */
    private FlatEditText msgContent;
    private LinearLayout listLayout;

    private AnyChatCoreSDK anyChatSDK;
    /**
     * A single out-parameter shared by TransFile and QueryTransTaskInfo: TransFile fills it with
     * the task id, then each query overwrites it with progress, so taskId must be copied out right
     * after TransFile.
     */
    private AnyChatOutParam anyChatOutParam;

    private MessageListView mMessageListView;
    /**
     * Holds one entry per completed send; it is passed to the list view after each append so the
     * view shows the new line.
     */
    private ArrayList<String> mMessageList = new ArrayList<String>();

    /**
     * The peer from the "jdc_user_id" extra, or -1 when absent; used as the transfer target, in
     * the title, and to match offline and leave events.
     */
    private int mUserID;
    private ProgressDialog mProgressDialog;

    private int taskId = 0;
    /**
     * Created when the activity is constructed, so posted polls run on the main thread, where the
     * dialog and views are touched.
     */
    private Handler handler = new Handler();
    // 文件选择
    private String tempFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserID = getIntent().getIntExtra("jdc_user_id", -1);
        // Must run before initTitleBar, which reads the peer's name from anyChatSDK.
        initSDK();
        super.setContentView(R.layout.activity_transfile);
        initLayout();
        initTitleBar();
    }

    private void initTitleBar() {
        //返回事件
        findViewById(R.id.returnBtn).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        destroyCurActivity();
                    }
                });
        //标题
        TextView titleName = (TextView)findViewById(R.id.titleName);
        titleName.setText("正在与\"" + anyChatSDK.GetUserName(mUserID) + "\"会话中");
    }

    private void initSDK() {
        anyChatSDK = AnyChatCoreSDK.getInstance(this);
        anyChatSDK.SetBaseEvent(this);
        anyChatSDK.SetTransDataEvent(this);
        anyChatSDK.SetUserInfoEvent(this);

        AnyChatCoreSDK.SetSDKOptionString(14,
                BaseConst.DEFAULT_SAVE_PATH);
        anyChatOutParam = new AnyChatOutParam();
    }

    private void initLayout() {
        openFileBtn = (FlatButton)findViewById(R.id.open_file);
        sendMsgBtn = (FlatButton)findViewById(R.id.send_msg_btn);
        msgContent = (FlatEditText)findViewById(R.id.msg);
        listLayout = (LinearLayout)findViewById(R.id.list_layout);
        mMessageListView = new MessageListView(this);
        mMessageListView.SetFileList(mMessageList);

        LinearLayout.LayoutParams messLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the message list take the remaining height of list_layout.
        messLayoutParams.weight = 1;

        listLayout.addView(mMessageListView, messLayoutParams);


        openFileBtn.setOnClickListener(onClickListener);
        sendMsgBtn.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends the path last returned by the picker; text typed into msgContent is not read.
            if (v == sendMsgBtn) {
                sendFile(tempFilePath);
            }
            if (v == openFileBtn) {
                // 选择文件
                Intent intent = new Intent();
                intent.setDataAndType(Uri.fromFile(new File(
                        BaseConst.SDCARD_PATH)), "*/*");
                intent.setClass(TransFileActivity.this, FileExplorer.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the previous path in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String strDir = data.getStringExtra("filePath");
            tempFilePath = strDir;
            msgContent.setText(strDir);
        }
    }

    private void sendFile(String path) {
        // When validation fails a toast has already been shown, and nothing is sent or polled.
        if (validate()) {
            anyChatSDK.TransFile(mUserID, path, 0, 0, 0,
                    anyChatOutParam);
            // taskId comes from the out-param filled by the TransFile call. Polling starts 500 ms
            // later even if the call failed.
            taskId = anyChatOutParam.GetIntValue();
            handler.postDelayed(runnable, 500);
        }

    }

    private boolean validate() {
        // Checks run in order (empty path, then missing file, then directory), and only the first
        // failure is reported.
        boolean result = true;
        if (StringUtils.isEmpty(tempFilePath)) {
            UIHelper.ToastMessage(this, "请选择文件...");
            result = false;
        } else {
            File file = new File(tempFilePath);
            if (!file.exists()) {
                UIHelper.ToastMessage(this, "文件不存在");
                result = false;
            } else if (file.isDirectory()) {
                UIHelper.ToastMessage(this, "该文件是目录，请选择文件");
                result = false;
            }
        }
        return result;
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Progress is read back into anyChatOutParam; a return of 0 means the query
                // succeeded and the value is usable.
                int returnFlag = anyChatSDK.QueryTransTaskInfo(-1, taskId,
                        1, anyChatOutParam);
                if (returnFlag == 0) {
                    // Builds the dialog on first use and shows it on every poll.
                    handleProgressDlg();
                    mProgressDialog.setProgress(anyChatOutParam.GetIntValue());
                    // Example: values 35, then 80, then 100 update the bar twice and reschedule
                    // twice; at 100 the dialog closes, polling stops, and the path is logged to
                    // the list.
                    if (anyChatOutParam.GetIntValue() == 100) {
                        mProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        transTextMessage();
                        msgContent.setText("");
                    } else {
                        handler.postDelayed(runnable, 500);
                    }
                } else {
                    // Any non-zero query result stops polling and closes the progress dialog.
                    handler.removeCallbacks(runnable);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                // Exceptions are only printed, and no new poll is posted, so polling ends
                // silently.
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the progress dialog lazily with a 0–100 range matching the SDK's percentage, and
     * cannot be closed by touching outside it.
     */
    private void handleProgressDlg() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
            mProgressDialog.setMessage("正在传送");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                             int which) {
                            // Cancelling aborts the SDK task, stops polling, and drops the dialog
                            // so the next send builds a fresh one.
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

    private void transTextMessage() {
        // Records the sent file's path, not any message text.
        String msg = "我: " + tempFilePath;
        mMessageList.add(msg);
        mMessageListView.SetFileList(mMessageList);

        msgContent.setText("");
        //跳转到底部
        mMessageListView.setSelection(mMessageListView.getAdapter().getCount() + 1);

        UIHelper.ToastMessage(this, msg);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending polls so the runnable does not touch the dialog or views after the
        // activity is gone.
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //初始化数据
        anyChatSDK.SetBaseEvent(this);
    }

    private void destroyCurActivity() {
        finish();
    }

    @Override
    public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
        //如果用户不在线， 则关闭聊天界面
        if (dwStatus == 0 && dwUserId == mUserID) {
            destroyCurActivity();
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // Broadcasts "NetworkDiscon" so other receivers learn of the lost link before this screen
        // closes itself.
        Intent mIntent = new Intent("NetworkDiscon");
        //发送广播
        sendBroadcast(mIntent);
        //主动销毁当前Activity
        destroyCurActivity();
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {
        // Incoming files only log and toast; they are not added to the message list.
        Log.d("helloanychat", "OnAnyChatTransFile" + FileName);
        UIHelper.ToastMessage(TransFileActivity.this, "OnAnyChatTransFile收到发送的文件：" + FileName + "   " + TempFilePath);
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
        Log.d("helloanychat", "OnAnyChatTransBuffer");
        UIHelper.ToastMessage(TransFileActivity.this, "OnAnyChatTransBuffer");
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wparam, int lparam, int taskid) {
        Log.d("helloanychat", "OnAnyChatTransBufferEx");
        UIHelper.ToastMessage(TransFileActivity.this, "OnAnyChatTransBufferEx：");
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
        Log.d("helloanychat", "OnAnyChatSDKFilterData");
    }

    @Override
    public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // Only the current peer leaving closes the screen; the toast reads the name before the
        // activity finishes.
        if (!bEnter && dwUserId == mUserID) {
            UIHelper.ToastMessage(TransFileActivity.this, "\"" + anyChatSDK.GetUserName(mUserID) + "\" 已离开房间", Toast.LENGTH_LONG);
            destroyCurActivity();
        }
    }

}
