/*
 * Shows the call screen for the user id passed in the launching intent and hangs up when the
 * button is pressed. A static reference to the live instance lets BussinessCenter finish this
 * screen when the call ends.
 */
package com.jalrivo.jdc.app.config.video;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.common.Logger;

/**
 * 视频会话界面：显示对方名称、远程和本地视频区域，挂断结束通话。
 * 不设置 SDK 回调，通话结束事件仍由发起界面收到并交给 BussinessCenter 关闭本界面。
 */
public class VideoActivity extends OldBaseActivity {

    private static final Logger logger = Logger.getLogger("VideoActivity");

    // 正在运行的会话界面，BussinessCenter.onVideoCallEnd 用它关闭界面
    static VideoActivity mVideoActivity;

    private AnyChatCoreSDK anyChatSDK;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_session);
        // Published at creation; a later instance overwrites it, so onVideoCallEnd closes only the
        // newest screen.
        mVideoActivity = this;
        anyChatSDK = AnyChatCoreSDK.getInstance(this);
        // A missing extra gives user id 0, which is then used both for the displayed name and for
        // the hang-up call.
        userId = getIntent().getIntExtra("USERID", 0);
        logger.i("视频会话开始: " + userId);

        TextView userName = (TextView) findViewById(R.id.txt_username);
        userName.setText(anyChatSDK.GetUserName(userId));
        Button endSession = (Button) findViewById(R.id.btn_endsession);
        endSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 挂断：通知对方结束通话
                anyChatSDK.VideoCallControl(4, userId, 0, 0, 0, "");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here, so destroying an older instance leaves a newer
        // one reachable.
        if (mVideoActivity == this) {
            mVideoActivity = null;
        }
        super.onDestroy();
    }
}
