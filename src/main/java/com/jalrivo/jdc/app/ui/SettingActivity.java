/*
 * Builds the system settings screen from two SettingView lists, one for app rows and one for video
 * and audio rows, and reacts to taps and switch changes on them. onCreate loads a ConfigEntity
 * from preferences first, because the video switch rows take their initial on/off state from its
 * int fields. Video switch changes are written back to preferences as 1 or 0 under each row's key,
 * and tapping a video row passes that key to UIHelper.showSettingConfigValue. App rows only show
 * toasts. Every listener looks up its row by position in the list it was built from, so the order
 * in which rows are added fixes their positions.
 */
package com.jalrivo.jdc.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.common.UIHelper;
import com.jalrivo.jdc.app.config.video.ConfigEntity;
import com.jalrivo.jdc.app.config.video.ConfigService;
import com.jalrivo.jdc.app.widget.setting.SettingView;
import com.jalrivo.jdc.app.widget.setting.entity.SettingData;
import com.jalrivo.jdc.app.widget.setting.entity.SettingViewItemData;
import com.jalrivo.jdc.app.widget.setting.item.BasicItemViewH;
import com.jalrivo.jdc.app.widget.setting.item.SwitchItemView;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends OldBaseActivity {
    private SettingView videoSetting;
    private SettingView appSetting;
    /**
     * Snapshot of the saved config, read once in onCreate; it is used only to set initial switch
     * states and is not updated when a switch changes.
     */
    private ConfigEntity configEntity;
    /**
     * Row lists indexed by the positions the SettingViews report; each is filled once in initView
     * and never cleared.
     */
    List<SettingViewItemData> videoListData = new ArrayList<SettingViewItemData>();
    List<SettingViewItemData> appListData = new ArrayList<SettingViewItemData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.videoconfig);
        // 返回（按钮或返回键）时让大厅界面重新应用视频配置
        setResult(RESULT_OK);

        // Must come before initView, which reads configEntity's fields.
        configEntity = ConfigService.LoadConfig(getPreferences());
        // findView runs before initView because initView hands the row lists to the views that
        // findView looks up.
        findView();
        initView();
        initListener();
    }

    private void findView() {

        appSetting = (SettingView) findViewById(R.id.app_setting);
        videoSetting = (SettingView) findViewById(R.id.video_setting);
        TextView back = (TextView) findViewById(R.id.returnBtn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back only calls finish(); no other result is set here.
                finish();
            }
        });

        ((TextView) findViewById(R.id.titleName)).setText("系统设置");
    }

    private void initListener() {
        appSetting
                .setOnSettingViewItemClickListener(new SettingView.onSettingViewItemClickListener() {

                    @Override
                    public void onItemClick(int position) {

                        // App rows do nothing but show the tapped row's data as text through its
                        // toString().
                        UIHelper.ToastMessage(SettingActivity.this,
                                appListData.get(position).getData().toString());

                    }
                });
        appSetting
                .setOnSettingViewItemSwitchListener(new SettingView.onSettingViewItemSwitchListener() {

                    @Override
                    public void onSwitchChanged(int position,
                                                boolean isSwitchOpen) {

                        // App switch changes are only shown in a toast and not saved, so the
                        // update-check switch always starts on, as built in initAppView.
                        UIHelper.ToastMessage(SettingActivity.this,
                                appListData.get(position).getData().toString()
                                        + "   " + isSwitchOpen);

                    }
                });
        videoSetting
                .setOnSettingViewItemClickListener(new SettingView.onSettingViewItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // The row's key, such as videoBitrate, is passed on; the basic-row keys
                        // here are the same five names that ConfigValueActivity matches.
                        SettingData app = videoListData.get(position).getData();
                        UIHelper.showSettingConfigValue(SettingActivity.this,
                                app.getKey());

                    }
                });
        videoSetting
                .setOnSettingViewItemSwitchListener(new SettingView.onSettingViewItemSwitchListener() {

                    @Override
                    public void onSwitchChanged(int position,
                                                boolean isSwitchOpen) {

                        // Stores 1 for on and 0 for off under the row's key, the reverse of the !=
                        // 0 test used when building the row; for example, turning on the AEC row
                        // writes enableAEC = 1. commit() writes synchronously before returning.
                        SettingData app = videoListData.get(position).getData();
                        SharedPreferences.Editor editor = getPreferences().edit();

                        editor.putInt(app.getKey(), isSwitchOpen ? 1 : 0);
                        editor.commit();

                    }
                });

    }

    /**
     * Every AnyChat callback override below has an empty body; this screen does nothing on any of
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
    public void OnAnyChatTransFile(int dwUserid, String FileName,
                                   String TempFilePath, int dwFileLength, int wParam, int lParam,
                                   int dwTaskId) {

    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {

    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen,
                                       int wparam, int lparam, int taskid) {

    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {

    }

    private void initView() {
        // App rows are built first; the order between the two lists does not matter because each
        // has its own SettingView and list.
        initAppView();
        initVideoView();
    }

    private void initVideoView() {
        SettingViewItemData mItemViewData = new SettingViewItemData();
        // Each switch row's initial state is its config field tested against 0, so any non-zero
        // value shows as on.
        mItemViewData
                .setData(new SettingData("启用P2P网络连接",
                        configEntity.enableP2P != 0, this.getResources()
                        .getDrawable(R.mipmap.icon01),"enableP2P"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("Overlay视频模式",
                configEntity.videoOverlay != 0, this.getResources()
                .getDrawable(R.mipmap.icon01),"videoOverlay"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        // The key string is stored exactly as written; SharedPreferences keys are case-sensitive,
        // so VideoRotateMode and videoRotateMode would be different entries.
        mItemViewData.setData(new SettingData("翻转视频",
                configEntity.videorotatemode != 0, this.getResources()
                .getDrawable(R.mipmap.icon01),"VideoRotateMode"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("本地视频采集偏色修正",
                configEntity.fixcolordeviation != 0,
                this.getResources().getDrawable(R.mipmap.icon01),"FixColorDeviation"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("启用视频GPU渲染",
                configEntity.videoShowGPURender != 0, this.getResources()
                .getDrawable(R.mipmap.icon01),"videoShowGPURender"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("本地视频跟随设备自动旋转",
                configEntity.videoAutoRotation != 0, this.getResources()
                .getDrawable(R.mipmap.icon01),"videoAutoRotation"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("强制使用ARMv6指令集（安全模式）",
                configEntity.useARMv6Lib != 0, this.getResources()
                .getDrawable(R.mipmap.icon01),"useARMv6Lib"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("启用回音消除（AEC）",
                configEntity.enableAEC != 0, this.getResources()
                .getDrawable(R.mipmap.icon01),"enableAEC"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("启用平台内置硬件编解码（需重启应用程序）",
                configEntity.useHWCodec != 0, this.getResources()
                .getDrawable(R.mipmap.icon01),"useHWCodec"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        // configMode is built as a switch row like those above, although it uses the icon02 image
        // that the basic rows use.
        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("配置模式",
                configEntity.configMode != 0, this.getResources()
                .getDrawable(R.mipmap.icon02),"configMode"));
        mItemViewData.setItemView(new SwitchItemView(this));
        videoListData.add(mItemViewData);

        // From here on the rows are BasicItemViewH with empty second text; tapping one passes its
        // key to UIHelper.showSettingConfigValue rather than toggling anything.
        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("视频分辨率", "", this
                .getResources().getDrawable(R.mipmap.icon02),"resolution"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("视频码率", "", this
                .getResources().getDrawable(R.mipmap.icon02),"videoBitrate"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("视频帧率", "", this.getResources()
                .getDrawable(R.mipmap.icon02),"videoFps"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("视频质量", "", this
                .getResources().getDrawable(R.mipmap.icon02),"videoQuality"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        videoListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("视频预设参数", "", this.getResources()
                .getDrawable(R.mipmap.icon02),"videoPreset"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        videoListData.add(mItemViewData);

        // Set after all fifteen rows are added: ten switches first (positions 0 to 9), then five
        // basic rows (positions 10 to 14).
        videoSetting.setAdapter(videoListData);
    }

    private void initAppView() {
        SettingViewItemData mItemViewData = new SettingViewItemData();
        // The update-check switch starts on from a fixed true, not from saved config.
        mItemViewData.setData(new SettingData("启动检查更新", true, this
                .getResources().getDrawable(R.mipmap.icon01),"enable_update_app"));
        mItemViewData.setItemView(new SwitchItemView(this));
        appListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("清除缓存", "", this.getResources()
                .getDrawable(R.mipmap.icon02),"clear_cache"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        appListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("意见反馈", "", this.getResources()
                .getDrawable(R.mipmap.icon02),"feed_back"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        appListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("新版本检测", "", this.getResources()
                .getDrawable(R.mipmap.icon02),"check_app_version"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        appListData.add(mItemViewData);

        mItemViewData = new SettingViewItemData();
        mItemViewData.setData(new SettingData("关于我们", "", this.getResources()
                .getDrawable(R.mipmap.icon02),"about_me"));
        mItemViewData.setItemView(new BasicItemViewH(this));
        appListData.add(mItemViewData);
        // Five app rows: one switch at position 0, then four basic rows whose keys are not read by
        // any listener in this class.
        appSetting.setAdapter(appListData);
    }

}
