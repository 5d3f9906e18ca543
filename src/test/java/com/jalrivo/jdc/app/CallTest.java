/*
 * Tests video calls, the background service, quitting and dispatcher invites end to end. The app
 * logs in as zhangsan while Peer clients (lisi, a dispatcher) connect to the same server, act
 * through their own AnyChat SDK and record what reaches them as strings in events. Each step waits
 * on those events, on a dialog identified by one of its buttons, or on an activity the app starts,
 * which the test then starts itself from the captured intent. A BackService built by a test is
 * destroyed after it.
 */
package com.jalrivo.jdc.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.config.video.VideoActivity;
import com.jalrivo.jdc.app.service.BackService;
import com.jalrivo.jdc.app.ui.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Video call, background service, quit, dispatcher invite. */
public class CallTest extends AppTestBase {
    /**
     * The application's shadow records every activity and service the app starts, from any screen,
     * which started() and the service test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BackService> service;
    private Peer lisi;

    @After
    public void stopBackService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The next activity of that type the app starts (others are skipped). */
    private Intent started(Class<?> type) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes intents, so any intent of another type seen while
        // waiting is dropped rather than kept for a later call.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    private static Dialog dialogWith(int button) {
        // Requiring a showing dialog that contains the button tells the expected dialog apart from
        // an older one that is still recorded as the latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static String prompt(Dialog dialog) {
        return text(dialog.findViewById(R.id.txt_dialog_prompt));
    }

    private MainFragmentActivity loginWithLisiOnline() {
        // The peer is created before login, so it is already connected when the app logs in and
        // shows its contacts.
        lisi = new Peer(server.anyChatPort(), "lisi", "123456");
        return login("zhangsan", "123456");
    }

    /** What lisi's client does: 1 request, 2 reply (error 0 = accept), 4 hang up. */
    private void lisiCalls(int type, int error) {
        // Every call targets user 1001, the account the app logs in with. The remaining zeros and
        // the empty string are the rest of the SDK call's parameters.
        lisi.sdk.VideoCallControl(type, 1001, error, 0, 0, "");
    }

    /** 通讯录 -> 李四's row -> ChatActivity. */
    private ChatActivity openChatWithLisi(MainFragmentActivity main) {
        main.findViewById(R.id.re_contact_list).performClick();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.grid_user);
        // The first group is expanded so its first child exists. That child's flat position is 1,
        // because position 0 is the group header.
        list.expandGroup(0);
        // getChildView with a null convertView builds a fresh row view to pass as the clicked
        // view.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);
        return start(ChatActivity.class, started(ChatActivity.class));
    }

    /** send_voice_btn -> DialogFactory 4 -> call: the request reaches the peer. */
    private Dialog callFromChat(ChatActivity chat) {
        chat.findViewById(R.id.send_voice_btn).performClick();
        Dialog calling = dialogWith(R.id.btn_call);
        // The confirm dialog names the peer before anything is sent.
        assertEquals("是否与 李四 视频通话？", prompt(calling));
        calling.findViewById(R.id.btn_call).performClick();
        // The call is under way only once the peer has recorded the video request.
        waitUntil(() -> lisi.events.contains("video 1 1001 0"));
        return calling;
    }

    @Test
    public void callsAcceptedOpenSessionOnBothSidesAndHangUpEndsIt() {
        callFromChat(openChatWithLisi(loginWithLisiOnline()));
        // The peer accepts with type 2 and error 0, which makes the app start VideoActivity.
        lisiCalls(2, 0);
        VideoActivity video = start(VideoActivity.class, started(VideoActivity.class));
        // The peer also records type 3. By then the calling dialog must be closed and the session
        // screen must name the peer.
        waitUntil(() -> lisi.events.contains("video 3 1001 0"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("李四", text(video.findViewById(R.id.txt_username)));
        video.findViewById(R.id.btn_endsession).performClick();
        // Ending the session finishes the screen at once. The peer then receives the hang-up, type
        // 4.
        assertTrue(video.isFinishing());
        waitUntil(() -> lisi.events.contains("video 4 1001 0"));

        // lisi calls: DialogFactory 2, accept, and lisi's hang-up closes the session screen
        lisiCalls(1, 0);
        Dialog request = dialogWith(R.id.btn_accept);
        assertEquals("李四 请求与您视频通话", prompt(request));
        request.findViewById(R.id.btn_accept).performClick();
        assertFalse(request.isShowing());
        video = start(VideoActivity.class, started(VideoActivity.class));
        // Accepting sends the reply, type 2 with error 0, back to the peer.
        waitUntil(() -> lisi.events.contains("video 2 1001 0"));
        lisiCalls(4, 0);
        // The peer's hang-up finishes the session screen without any tap in the app.
        waitUntil(video::isFinishing);
    }

    @Test
    public void refusalsCloseTheDialogs() {
        MainFragmentActivity main = loginWithLisiOnline();
        // An incoming request is refused, so the app answers with type 2 and ERRORCODE_REFUSE as
        // the error.
        lisiCalls(1, 0);
        Dialog request = dialogWith(R.id.btn_refuse);
        request.findViewById(R.id.btn_refuse).performClick();
        assertFalse(request.isShowing());
        waitUntil(() -> lisi.events.contains("video 2 1001 " + BussinessCenter.ERRORCODE_REFUSE));

        ChatActivity chat = openChatWithLisi(main);
        Dialog calling = callFromChat(chat);
        // This time the peer refuses the app's own call, and the app answers with a toast and
        // closes its calling dialog.
        lisiCalls(2, BussinessCenter.ERRORCODE_REFUSE);
        waitForToast("对方拒绝了您的视频通话请求");
        assertFalse(calling.isShowing());
    }

    @Test
    public void dispatcherInviteJoinsSessionAnd22222EndsIt() {
        // The dispatcher is a peer with its own password. Its commands reach the app as text
        // messages that carry a ChatCmd as JSON.
        Peer dispatcher = new Peer(server.anyChatPort(), "dispatcher", "888888");
        login("zhangsan", "123456");
        ChatCmd cmd = new ChatCmd();
        // Code 11111 invites the user and 22222 later ends the session. Both are sent to user
        // 1001.
        cmd.setCode("11111");
        dispatcher.sdk.SendTextMessage(1001, 0, GsonUtil.bean2gson(cmd));
        Dialog invite = dialogWith(R.id.btn_accept);
        assertEquals("调度员 邀请您加入视频会话", prompt(invite));
        invite.findViewById(R.id.btn_accept).performClick();
        VideoActivity video = start(VideoActivity.class, started(VideoActivity.class));

        cmd.setCode("22222");
        dispatcher.sdk.SendTextMessage(1001, 0, GsonUtil.bean2gson(cmd));
        waitUntil(video::isFinishing);
    }

    private static long locationAnswers() {
        // The location answer is observed only through the log, so this counts log lines with the
        // success text under the MainFragmentActivity tag.
        return ShadowLog.getLogsForTag("MainFragmentActivity").stream().filter(l -> "位置发送成功！".equals(l.msg)).count();
    }

    private void appImportance(int importance) {
        // The ActivityManager is made to report a single process, named after the app, with the
        // given importance. The test switches it between cached and foreground and watches
        // BussinessCenter.bBack follow.
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void backServiceNotifiesInBackgroundAndSendsLocationEveryFiveSeconds() {
        loginWithLisiOnline();
        // Login started BackService with this action, and the same intent is reused to build the
        // service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.jalrivo.callcenter.backservice", started.getAction());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setTime(System.currentTimeMillis());
        // A last-known GPS fix with the current time gives the service a location to send.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        appImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        // startCommand gets flags 0 and start id 1.
        service = Robolectric.buildService(BackService.class, started).create().startCommand(0, 1);

        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service shows its app notification and sets bBack while the process reports as
        // cached.
        waitUntil(() -> shown.getNotification(BackService.BACK_NOTIFICATION_APP) != null && BussinessCenter.bBack);
        // Call notifications use an id of the base plus the caller's user id, here 1002 for lisi.
        int callId = 1002 + BackService.BACK_NOTIFICATIONID_BASE;
        lisiCalls(1, 0);
        waitUntil(() -> shown.getNotification(callId) != null);
        assertEquals("李四", shadowOf(shown.getNotification(callId)).getContentText().toString());
        lisiCalls(4, 0);
        // The peer's hang-up removes that call notification.
        waitUntil(() -> shown.getNotification(callId) == null);
        // This broadcast clears the notifications that are still shown.
        app.sendBroadcast(new Intent("com.jalrivo.callcenter.backcancelnotifytion"));
        waitUntil(() -> shown.size() == 0);

        // Each 5 s step of looper time runs the service's timer once, so the count of answers goes
        // from 1 to 2.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitUntil(() -> locationAnswers() == 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitUntil(() -> locationAnswers() == 2);

        appImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Reporting the process as foreground again clears bBack.
        waitUntil(() -> !BussinessCenter.bBack);

        // With every location provider off the service still starts
        service.destroy();
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        // Only create runs here, so the test checks that creating the service with every provider
        // disabled does not throw.
        service = Robolectric.buildService(BackService.class, started).create();
        // Idling runs anything the create posted, so an error in that posted work fails the test
        // as well.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backKeyQuitLogsOutStopsServiceAndCloses() {
        MainFragmentActivity main = loginWithLisiOnline();
        // A back key press on the main screen brings up the quit confirmation.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = dialogWith(R.id.btn_resume);
        assertEquals("确定要退出吗？", prompt(quit));
        quit.findViewById(R.id.btn_resume).performClick();
        assertTrue(main.isFinishing());
        // Quitting stops the service with the same action it was started with.
        assertEquals("com.jalrivo.callcenter.backservice", shadowOf(app).getNextStoppedService().getAction());
        // The peer sees user 1001 leave the room and then reads "0" for that user's field 5, the
        // field login waits to read "1".
        waitUntil(() -> lisi.events.contains("room 1001 false"));
        assertEquals("0", lisi.sdk.GetUserInfo(1001, 5));
    }
}
