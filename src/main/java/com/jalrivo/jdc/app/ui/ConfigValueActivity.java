/*
 * Shows the choices for one video setting, picked by the "key" intent extra, and saves the chosen
 * value to preferences. onCreate finds the views and fills the shared static row list from the
 * label array that matches the key. It then hands that list to the SettingView and wires up click
 * handling. Each label array has a parallel int array of the same length, so a tapped row's
 * position is used directly as the index into the value array. A tap commits the value (two values
 * for resolution) and closes the screen.
 */
package com.jalrivo.jdc.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.OldBaseActivity;
import com.jalrivo.jdc.app.widget.setting.SettingView;
import com.jalrivo.jdc.app.widget.setting.entity.SettingData;
import com.jalrivo.jdc.app.widget.setting.entity.SettingViewItemData;
import com.jalrivo.jdc.app.widget.setting.item.BasicItemViewH;

import java.util.ArrayList;
import java.util.List;

public class ConfigValueActivity extends OldBaseActivity {
    /**
     * List view that shows the option rows and reports taps by row position.
     */
    private SettingView appSetting;
    /**
     * Static, so one list is shared by every instance of this screen; initData clears and refills
     * it on each create, and the click handler reads it when a tap arrives.
     */
    private static List<SettingViewItemData> settingDatas = new ArrayList<>();
    private TextView titleName;

    /**
     * Which setting this screen edits, matched case-insensitively against resolution,
     * videoBitrate, videoFps, videoQuality and videoPreset.
     */
    private String key;
    // 视频相关设置参数列表
    private final String[] mArrVideoSizeStr = { "176 x 144", "320 x 240（默认）", "352 x 288", "640 x 480",
            "720 x 480", "1280 x 720" };
    /**
     * The width and height arrays line up with mArrVideoSizeStr by index; for example index 2
     * gives 352 by 288.
     */
    private final int[] mArrVideoWidthValue = { 176, 320, 352, 640, 720, 1280 };
    private final int[] mArrVideoHeightValue = { 144, 240, 288, 480, 480, 720 };

    private final String[] mArrVideoBitrateStr = { "质量优先模式", "60kbps（默认）", "80kbps", "100kbps", "150kbps",
            "200kbps", "300kbps", "500kbps", "800kbps", "1Mbps" };
    /**
     * Values are bits per second, so the "60kbps" label at index 1 maps to 60000; the first row
     * stores 0.
     */
    private final int[] mArrVideoBitrateValue = { 0, 60000, 80000, 100000, 150000, 200000, 300000, 500000, 800000,
            1000000 };
    private final String[] mArrVideofpsStr = { "2 FPS", "4 FPS", "6 FPS", "8 FPS", "10FPS（默认）", "15FPS", "20FPS",
            "25FPS" };
    private final int[] mArrVideofpsValue = { 2, 4, 6, 8, 10, 15, 20, 25 };

    private final String[] mArrVideoQualityStr = { "普通视频质量", "中等视频质量（默认）", "较好视频质量" };
    /**
     * Three values matching the three quality labels; the first row stores 2, not 0 or 1.
     */
    private final int[] mArrVideoQualityValue = { 2, 3, 4, };

    private final String[] mArrVideoPresetStr = { "最高效率，较低质量", "较高效率，较低质量", "性能均衡（默认）", "较高质量，较低效率", "最高质量，较低效率", };
    /**
     * Preset rows store their one-based rank, 1 through 5.
     */
    private final int[] mArrVideoPresetValue = { 1, 2, 3, 4, 5 };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_configvalue);

        key = this.getIntent().getStringExtra("key");
        // findView must run first because initData writes the title into titleName, and
        // initAppView needs the list that initData builds before it is set as the adapter.
        findView();
        initData();
        initAppView();
        initListener();
    }
    private void initData() {
        if (settingDatas == null) {
            settingDatas = new ArrayList<SettingViewItemData>();
        }
        // Clearing is needed because the list is static and would otherwise still hold rows from
        // an earlier screen.
        settingDatas.clear();
        // Each branch sets the title and adds one row per label in array order, so row position
        // equals array index. Each row's own key is set to the same name, which the click handler
        // later tests. If key matches none of the names, the list stays empty and the title keeps
        // its layout text.
        if(key.equalsIgnoreCase("resolution")){
            titleName.setText("视频分辨率");
            for(String str : mArrVideoSizeStr){
                SettingViewItemData mItemViewData = new SettingViewItemData();
                mItemViewData.setData(new SettingData(str,"",this.getResources().getDrawable(R.mipmap.icon02),"resolution"));
                mItemViewData.setItemView(new BasicItemViewH(this));
                settingDatas.add(mItemViewData);
            }
        }
        if(key.equalsIgnoreCase("videoBitrate")){
            titleName.setText("视频码率");
            for(String str : mArrVideoBitrateStr){
                SettingViewItemData mItemViewData = new SettingViewItemData();
                mItemViewData.setData(new SettingData(str,"",this.getResources().getDrawable(R.mipmap.icon02),"videoBitrate"));
                mItemViewData.setItemView(new BasicItemViewH(this));
                settingDatas.add(mItemViewData);
            }
        }
        if(key.equalsIgnoreCase("videoFps")){
            titleName.setText("视频帧率");
            for(String str : mArrVideofpsStr){
                SettingViewItemData mItemViewData = new SettingViewItemData();
                mItemViewData.setData(new SettingData(str,"",this.getResources().getDrawable(R.mipmap.icon02),"videoFps"));
                mItemViewData.setItemView(new BasicItemViewH(this));
                settingDatas.add(mItemViewData);
            }
        }
        if(key.equalsIgnoreCase("videoQuality")){
            titleName.setText("视频质量");
            for(String str : mArrVideoQualityStr){
                SettingViewItemData mItemViewData = new SettingViewItemData();
                mItemViewData.setData(new SettingData(str,"",this.getResources().getDrawable(R.mipmap.icon02),"videoQuality"));
                mItemViewData.setItemView(new BasicItemViewH(this));
                settingDatas.add(mItemViewData);
            }
        }
        if(key.equalsIgnoreCase("videoPreset")){
            titleName.setText("视频预设参数");
            for(String str : mArrVideoPresetStr){
                SettingViewItemData mItemViewData = new SettingViewItemData();
                mItemViewData.setData(new SettingData(str,"",this.getResources().getDrawable(R.mipmap.icon02),"videoPreset"));
                mItemViewData.setItemView(new BasicItemViewH(this));
                settingDatas.add(mItemViewData);
            }
        }
    }
    private void findView() {
        appSetting = (SettingView) findViewById(R.id.cofig_setting);
        titleName = (TextView) findViewById(R.id.titleName);
    }

    private void initListener() {
        appSetting
                .setOnSettingViewItemClickListener(new SettingView.onSettingViewItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // position indexes both the row list and the chosen value array; for
                        // example, tapping the fifth fps row (position 4) saves 10.
                        SettingData app = settingDatas.get(position)
                                .getData();
                        if (app.getKey().equalsIgnoreCase("resolution")) {

                            // Resolution is the one setting stored under two keys,
                            // resolution_height and resolution_width, rather than under its own
                            // key.
                            appConfigValue("resolution_height", mArrVideoHeightValue[position]);
                            appConfigValue("resolution_width", mArrVideoWidthValue[position]);
                        }
                        if (app.getKey().equalsIgnoreCase("videoBitrate")) {
                            appConfigValue(app.getKey(), mArrVideoBitrateValue[position]);
                        }
                        if (app.getKey().equalsIgnoreCase("videoFps")) {
                            appConfigValue(app.getKey(), mArrVideofpsValue[position]);
                        }
                        if (app.getKey().equalsIgnoreCase("videoQuality")) {
                            appConfigValue(app.getKey(), mArrVideoQualityValue[position]);
                        }
                        if (app.getKey().equalsIgnoreCase("videoPreset")) {

                            appConfigValue(app.getKey(), mArrVideoPresetValue[position]);
                        }

                    }
                });
        // The switch callback is registered with an empty body, so switch changes here save
        // nothing.
        appSetting
                .setOnSettingViewItemSwitchListener(new SettingView.onSettingViewItemSwitchListener() {

                    @Override
                    public void onSwitchChanged(int position,
                                                boolean isSwitchOpen) {

                    }
                });

    }

    /**
     * Writes one int under the given preference key, commits it synchronously and closes the
     * screen. For resolution it is called twice, so the first call's finish() runs before the
     * second write; both values are still committed because finish() only requests the close and
     * does not stop the listener.
     */
    private void appConfigValue(String key,int value) {
        SharedPreferences.Editor editor = getPreferences().edit();

       editor.putInt(key,value);
        editor.commit();
        System.out.println("设置已保存!");
        finish();
    }

    private void initAppView() {

        appSetting.setAdapter(settingDatas);
    }

    /**
     * Every AnyChat callback override in this class has an empty body; this screen reacts to none
     * of them.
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


}
