/*
 * Drives the settings screen, both hall screens and the file transfer screen under Robolectric
 * against local AnyChatServer instances. Hall tests first call startHall, which opens a second
 * server on port 8906 and stores its host and the account in preferences before the screen starts.
 * stopHall then releases the shared SDK link before closing that server. Values passed to
 * SetSDKOptionInt are read back by reflection through sdkOptions, while peers on the same server
 * record the calls and files the app sends. Screens are chained by hand: an intent that one
 * activity started is used to start the next, and its result is handed back with receiveResult.
 */
package com.jalrivo.jdc.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.api.URLs;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.config.BaseConst;
import com.jalrivo.jdc.app.config.video.ConfigEntity;
import com.jalrivo.jdc.app.config.video.ConfigService;
import com.jalrivo.jdc.app.ui.*;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.stub.AnyChatServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Video settings, hall screens, file transfer screen. */
public class SettingsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null unless the test called startHall, so stopHall does nothing for tests that use only the
     * base server.
     */
    private AnyChatServer hall;

    @After
    public void stopHall() {
        if (hall != null) {
            // Released first because release bumps the link's generation. The reader thread then
            // ends without a link-closed callback when the server closes.
            AnyChatCoreSDK.getInstance(null).Release();
            hall.close();
        }
    }

    /** The hall screens connect to the fixed port 8906: a second server there, the settings pointed at it. */
    private void startHall(String account, String password, int id) throws Exception {
        hall = AnyChatServer.start(8906, 0);
        // A static field, so the hall's HTTP requests go to this server's HTTP port.
        URLs.URL = "http://127.0.0.1:" + hall.httpPort() + "/JDCServer";
        SPUtils.put(app, "host", "127.0.0.1");
        SPUtils.put(app, "jdc_user_account", account);
        SPUtils.put(app, "jdc_user_password", password);
        SPUtils.put(app, "jdc_user_id", id);
    }

    /** The server restarts: the hall screen connects again and logs in once, as the stored account. */
    private void serverRestartsAndHallLogsInAgain() throws Exception {
        hall.close();
        // The same port 8906 again, so the screen's reconnect reaches the new server.
        hall = AnyChatServer.start(8906, 0);
        waitUntil(() -> ShadowToast.showedToast("与服务器的连接已断开，正在重新连接"));
        waitForToast("登录成功");
        // The screen logged in with the stored account, and no failure toast was shown.
        assertFalse(ShadowToast.showedToast("登录失败(ErrorCode:200)"));
    }

    private static View row(Activity activity, int settingView, int position) {
        return ((ViewGroup) activity.findViewById(settingView)).getChildAt(position);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What SetSDKOptionInt got for these options (the stand-in keeps it privately). */
    private static String sdkOptions(int... names) throws Exception {
        // Reads the private static map keyed by option number. An option that was never set
        // appends "null". With 40 set to 1 and 92 set to 0, names 40 and 92 give "1 0" once the
        // trailing space is trimmed.
        Field options = AnyChatCoreSDK.class.getDeclaredField("options");
        options.setAccessible(true);
        StringBuilder values = new StringBuilder();
        for (int name : names) {
            values.append(((Map<?, ?>) options.get(null)).get(name)).append(' ');
        }
        return values.toString().trim();
    }

    /** The settings button opens SettingActivity; DialogFactory 9 calls the peer. */
    private static void openSettingsThenCall(Activity hallScreen, String name, Peer peer, int self) {
        // Expects the call dialog to be showing already from the item click made before this
        // helper. After the call, the peer records a video event from self with error 0.
        hallScreen.findViewById(R.id.btn_back).performClick();
        Intent settings = shadowOf(hallScreen).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        Dialog calling = ShadowDialog.getLatestDialog();
        assertEquals("是否与 " + name + " 视频通话？", text(calling.findViewById(R.id.txt_dialog_prompt)));
        calling.findViewById(R.id.btn_call).performClick();
        waitUntil(() -> peer.events.contains("video 1 " + self + " 0"));
    }

    @Test
    public void switchesAndPickersAreStoredReadBackAndAppliedOnReturnToTheHall() throws Exception {
        startHall("dispatcher", "888888", 1005);
        UserListActivity hallScreen = start(UserListActivity.class, null);
        // P2P 40, overlay 92, fps 33, width 38, height 39, apply 35: the hall applies them on create
        assertEquals("1 0 10 320 240 0", sdkOptions(40, 92, 33, 38, 39, 35));
        hallScreen.findViewById(R.id.btn_back).performClick();
        Intent request = shadowOf(hallScreen).getNextStartedActivityForResult().intent;
        SettingActivity setting = start(SettingActivity.class, request);
        // Five rows in the general settings group.
        assertEquals(5, ((ViewGroup) setting.findViewById(R.id.app_setting)).getChildCount());
        SharedPreferences prefs = setting.getPreferences();
        ConfigEntity config = ConfigService.LoadConfig(prefs);
        // Stored defaults before any row is touched: 320 x 240, bitrate 60000, 10 fps, quality 3,
        // preset 3.
        assertEquals("320 240 60000 10 3 3", config.resolution_width + " " + config.resolution_height + " "
                + config.videoBitrate + " " + config.videoFps + " " + config.videoQuality + " " + config.videoPreset);

        row(setting, R.id.video_setting, 0).performClick(); // 启用P2P网络连接: on -> off
        row(setting, R.id.video_setting, 1).performClick(); // Overlay视频模式: off -> on
        row(setting, R.id.video_setting, 12).performClick(); // 视频帧率
        // The picker is started from the intent that SettingActivity fired for that row.
        ConfigValueActivity picker = start(ConfigValueActivity.class, shadowOf(setting).getNextStartedActivity());
        assertEquals("视频帧率", text(picker.findViewById(R.id.titleName)));
        row(picker, R.id.cofig_setting, 5).performClick(); // 15FPS
        // Choosing a value finishes the picker at once.
        assertTrue(picker.isFinishing());
        row(setting, R.id.video_setting, 10).performClick(); // 视频分辨率
        picker = start(ConfigValueActivity.class, shadowOf(setting).getNextStartedActivity());
        row(picker, R.id.cofig_setting, 3).performClick(); // 640 x 480

        setting.findViewById(R.id.returnBtn).performClick();
        // Feeding the settings result back to the hall makes it apply the options again: P2P 0,
        // overlay 1, 15 fps, 640 x 480, apply 0.
        shadowOf(hallScreen).receiveResult(request, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("0 1 15 640 480 0", sdkOptions(40, 92, 33, 38, 39, 35));
    }

    @Test
    public void hallListsGroupFriendsOpensSettingsAndCalls() throws Exception {
        startHall("zhangsan", "123456", 1001);
        // The peer logs in before the hall starts, so the hall lists it as online.
        Peer lisi = new Peer(8906, "lisi", "123456");
        UserListActivity hallScreen = start(UserListActivity.class, null);
        ExpandableListView users = (ExpandableListView) hallScreen.findViewById(R.id.grid_user);
        ExpandableListAdapter adapter = users.getExpandableListAdapter();
        waitUntil(() -> adapter.getGroupCount() == 2 && users.isGroupExpanded(0));
        assertEquals("同事", ((Task) adapter.getGroup(0)).getTaskName());
        // Builds a fresh row for group 0, child 0, with no old view to reuse.
        TextView lisiName = (TextView) adapter.getChildView(0, 0, true, null, users).findViewById(R.id.tv_fragment_adapter_name_phone);
        assertEquals("李四", text(lisiName));
        assertEquals(Color.BLACK, lisiName.getCurrentTextColor()); // online
        // Flat position 1 is the first child of the expanded first group, which is the peer's row.
        // Position 0 is the group header.
        users.performItemClick(null, 1, 0);
        openSettingsThenCall(hallScreen, "李四", lisi, 1001);
        serverRestartsAndHallLogsInAgain();

        // The back key asks first; the screen stays until the dialog confirms
        hallScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        hallScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(hallScreen.isFinishing());
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", text(quit.findViewById(R.id.txt_dialog_prompt)));
        quit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(hallScreen.isFinishing());
    }

    @Test
    public void hallTempListsHttpUsersRefusesSelfAndCalls() throws Exception {
        startHall("zhangsan", "123456", 1001);
        Peer lisi = new Peer(8906, "lisi", "123456");
        UserListActivityTemp hallScreen = start(UserListActivityTemp.class, null);
        ListView users = (ListView) hallScreen.findViewById(R.id.grid_user);
        Adapter adapter = users.getAdapter();
        // Three users come over HTTP, including the logged-in account itself.
        waitUntil(() -> adapter.getCount() == 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            names.append(text(adapter.getView(i, null, users).findViewById(R.id.txt_username))).append(' ');
        }
        assertEquals("张三 李四 王五 ", names.toString());

        // Position 0 is the account itself, which the screen refuses to call.
        users.performItemClick(null, 0, 0);
        assertEquals("不能呼叫自己", ShadowToast.getTextOfLatestToast());
        users.performItemClick(null, 1, 0);
        openSettingsThenCall(hallScreen, "李四", lisi, 1001);
        serverRestartsAndHallLogsInAgain();
    }

    @Test
    public void transFileSendsPickedFileWithProgressAndListsIt() throws Exception {
        Peer lisi = new Peer(server.anyChatPort(), "lisi", "123456");
        login("zhangsan", "123456");
        File file = new File(BaseConst.SDCARD_PATH, "report.txt");
        file.getParentFile().mkdirs();
        // 300 KiB of zeros is 307200 bytes, more than one 64 KiB transfer chunk, so it goes out as
        // five data frames and an end frame.
        Files.write(file.toPath(), new byte[300 * 1024]);
        TransFileActivity trans = start(TransFileActivity.class, new Intent(app, TransFileActivity.class).putExtra("jdc_user_id", 1002));
        trans.findViewById(R.id.open_file).performClick();
        Intent request = shadowOf(trans).getNextStartedActivityForResult().intent;
        FileExplorer explorer = start(FileExplorer.class, request);
        ListView files = (ListView) explorer.findViewById(android.R.id.list);
        // Clicking the matching entry ends the explorer, and its result carries the path back to
        // the transfer screen.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("report.txt".equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        shadowOf(trans).receiveResult(request, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        assertEquals(file.getAbsolutePath(), text(trans.findViewById(R.id.msg)));

        trans.findViewById(R.id.send_msg_btn).performClick();
        ListView sent = (ListView) ((ViewGroup) trans.findViewById(R.id.list_layout)).getChildAt(0);
        // Each poll advances the main looper by 500 ms, so the transfer screen's delayed
        // main-thread work runs until the sent list has its entry.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return sent.getAdapter().getCount() == 1;
        });
        assertEquals("我: " + file.getAbsolutePath(), sent.getAdapter().getItem(0));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Progress reaches 100 only after the transfer has finished, and by then the dialog is
        // closed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The peer's event carries the sender id and the file name, followed by the path the file
        // was saved under.
        waitUntil(() -> lisi.events.stream().anyMatch(e -> e.startsWith("file 1001 report.txt ")));
        AnyChatCoreSDK.getInstance(null).GetUserInfo(1001, 5); // the server has read all that came before
        assertTrue(serverFiles().isEmpty());
    }
}
