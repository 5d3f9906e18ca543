/*
 * End-to-end tests of text chat, the recent-conversation list, sending and receiving files, the
 * friend profile screen and new-message notifications. Each test creates Peer clients on the
 * shared server, then logs in as zhangsan through AppTestBase. It opens screens by tapping as a
 * user would and starts the captured intents by hand. Incoming texts are ChatCmd objects with code
 * 1002 and attributes for sender, target, room and text. Results are read back from the chat list
 * adapter, MessageCache, the SDK and Robolectric's shadows.
 */
package com.jalrivo.jdc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.common.AES;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.config.BaseConst;
import com.jalrivo.jdc.app.config.DialogGroupFactory;
import com.jalrivo.jdc.app.ui.ChatActivity;
import com.jalrivo.jdc.app.ui.FileExplorer;
import com.jalrivo.jdc.app.ui.UserProAvtivity;
import com.jalrivo.jdc.app.widget.chat.Message;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Text chat, recent conversations, files, friend profile, new-message notification. */
public class ChatTest extends AppTestBase {
    private final List<Peer> peers = new ArrayList<>();
    /**
     * openChat builds its chat activities directly instead of through start, so they are kept here
     * for teardown.
     */
    private final List<ActivityController<?>> chats = new ArrayList<>();

    @After
    public void closeChatsAndPeers() {
        for (ActivityController<?> c : chats) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        // Peers made through peer() are closed even when a test fails part-way.
        for (Peer p : peers) {
            p.close();
        }
    }

    @Test
    public void textReachesPeerIncomingIsAnsweredAndKeptAfterReopening() {
        Peer lisi = peer("lisi");
        MainFragmentActivity main = login("zhangsan", "123456");
        // Only the activity is needed here; openChat still keeps its controller for teardown.
        ChatActivity chat = openChat(main, "李四").get();
        assertEquals("李四", ((TextView) chat.findViewById(R.id.titleName)).getText().toString());

        EditText msg = chat.findViewById(R.id.msg);
        msg.setText("你好");
        // The send button is visible once there is text in the input.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.send_msg_btn).getVisibility());
        chat.findViewById(R.id.send_msg_btn).performClick();
        // Sending clears the input and shows the message at once, before the peer has it.
        assertEquals("", msg.getText().toString());
        assertEquals(Collections.singletonList("你好"), texts(chat));
        // lastCommand("1002") stays null until the peer has received a text command.
        waitUntil(() -> lisi.lastCommand("1002") != null);
        ChatCmd got = lisi.lastCommand("1002");
        assertEquals("你好", got.getAttr("msg"));
        // After JSON parsing the number attribute may come back as a non-int Number, so it is
        // compared through intValue.
        assertEquals(1001, ((Number) got.getAttr("dwSrcUserId")).intValue());

        lisi.send(text(1002, 1001, "收到"));
        waitUntil(() -> texts(chat).size() == 2);
        assertEquals("收到", texts(chat).get(1));
        // An incoming message is marked as not sent.
        assertFalse(messages(chat).get(1).getIsSend());
        // Without the 1003 receipt the server hands the message out again when the room is entered
        // (MainFragmentActivity enters it on every resume); a query after it marks that all came.
        MainFragmentActivity.getSDK().EnterRoom(1000, "");
        MainFragmentActivity.getSDK().GetUserInfo(1001, 5);
        settle();
        // After settling, the list must still hold exactly the two texts, so the message handed
        // out again was not added twice.
        assertEquals(Arrays.asList("你好", "收到"), texts(chat));

        chat.findViewById(R.id.returnBtn).performClick();
        assertTrue(chat.isFinishing());
        // A new ChatActivity loads the same two texts, so the history outlives the finished chat
        // screen.
        assertEquals(Arrays.asList("你好", "收到"), texts(openChat(main, "李四").get()));
    }

    @Test
    public void recentConversationsShowLastMessageOpenChatAndSlideToDelete() {
        Peer lisi = peer("lisi");
        Peer wangwu = peer("wangwu");
        MainFragmentActivity main = login("zhangsan", "123456");
        ListView list = main.findViewById(R.id.list_fragment_message);
        lisi.send(text(1002, 1001, "第一条"));
        lisi.send(text(1002, 1001, "第二条"));
        // The conversation row shows the latest message, not the first.
        waitUntil(() -> "第二条".equals(rowText(list, 0, R.id.tv_message_msg)));
        wangwu.send(text(1003, 1001, "晚上好"));
        // The message from a second sender adds a second conversation row.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        settle();

        // The newest conversation comes first, and each name is shown as name(phone).
        assertEquals("王五(13800000003)", rowText(list, 0, R.id.tv_message_name));
        assertEquals("晚上好", rowText(list, 0, R.id.tv_message_msg));
        assertEquals("李四(13800000002)", rowText(list, 1, R.id.tv_message_name));
        assertEquals("第二条", rowText(list, 1, R.id.tv_message_msg));
        // A message from today shows 今天 followed by an HH:mm time.
        assertTrue(rowText(list, 1, R.id.tv_message_data).matches("今天\\d\\d:\\d\\d"));

        View row = list.getChildAt(0);
        View holder = row.findViewById(R.id.holder);
        // The drag goes through the list's dispatchTouchEvent, not the row's, so it tests how the
        // list routes touches to the row.
        swipeLeft(list, row);
        assertTrue(holder.getWidth() > 0);
        // A fully open row is scrolled left by exactly the holder's width.
        assertEquals(holder.getWidth(), row.getScrollX());
        // Tapping the holder deletes the top conversation, the one with the most recent message.
        holder.performClick();
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四(13800000002)", rowText(list, 0, R.id.tv_message_name));
        // MessageCache is left with one conversation for user 1001.
        assertEquals(1, MessageCache.getMsgData(main, 1001).getList().size());

        // Tapping the remaining row starts ChatActivity, which shows both of that sender's
        // messages in order.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("第一条", "第二条"), texts(start(ChatActivity.class, open)));
    }

    @Test
    public void pickedFileReachesPeerAndReceivedFileOffersToOpen() throws Exception {
        Peer lisi = peer("lisi");
        MainFragmentActivity main = login("zhangsan", "123456");
        ChatActivity chat = openChat(main, "李四").get();
        // Writes the file under BaseConst.SDCARD_PATH, the directory FileExplorer lists.
        file("报告.txt", "季度报告");

        FileExplorer explorer = pickFile(chat, "报告.txt");
        // Hands the finished picker's result code and data back to the chat for the request it
        // started. peekNextStartedActivityForResult left that request unconsumed, so
        // getNextStartedActivity still returns it.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), shadowOf(explorer).getResultCode(),
                shadowOf(explorer).getResultIntent());
        // waitAdvancing is used instead of waitUntil because the sent row appears only after the
        // app's delayed timers have run.
        waitAdvancing(() -> texts(chat).contains("报告.txt"));
        // The latest dialog is the upload progress; it must end at 100 and be closed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The sent file row has message type 2.
        assertEquals(2, (int) messages(chat).get(0).getType());
        String sent = "file 1001 报告.txt ";
        // The peer records a received file as the prefix (sender 1001 and file name) followed by
        // the path it saved to, and that path is read back to compare the contents.
        waitUntil(() -> lisi.events.stream().anyMatch(e -> e.startsWith(sent)));
        String saved = lisi.events.stream().filter(e -> e.startsWith(sent)).findFirst().get().substring(sent.length());
        assertEquals("季度报告", new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));
        MainFragmentActivity.getSDK().GetUserInfo(1001, 5); // the server has read all that came before
        // A file sent to a peer is not kept in the server's own store.
        assertTrue(serverFiles().isEmpty());

        File reply = file("回执.txt", "已阅");
        // The peer sends a file to user 1001. The trailing zeros and the AnyChatOutParam are the
        // rest of TransFile's arguments.
        lisi.sdk.TransFile(1001, reply.getPath(), 0, 0, 0, new AnyChatOutParam());
        waitUntil(() -> texts(chat).contains("回执.txt"));
        Message received = messages(chat).get(1);
        assertFalse(received.getIsSend());
        // Settling lays the new row out so rowFor can find it among the list's children.
        settle();
        ListView list = chat.findViewById(R.id.messageListview);
        View row = rowFor(list, received);
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Tapping a received file row opens the dialog with id 10 and the prompt checked below.
        assertEquals(10, DialogGroupFactory.getCurrentDialogId());
        Dialog open = ShadowDialog.getLatestDialog();
        assertTrue(open.isShowing());
        assertEquals("打开来自：李四 的文件：回执.txt",
                ((TextView) open.findViewById(R.id.txt_dialog_prompt)).getText().toString());
        // The confirm button here uses the btn_change_name id. It starts an ACTION_VIEW for the
        // saved file, whose path is the one the Message holds in fromUserAvatar.
        open.findViewById(R.id.btn_change_name).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(received.getFromUserAvatar(), view.getData().getPath());
        assertEquals("已阅", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()),
                StandardCharsets.UTF_8));

        // No app opens it: a toast says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_name).performClick();
        assertEquals("没有可以打开该文件的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrEmptyFileIsRefused() throws Exception {
        peer("lisi");
        MainFragmentActivity main = login("zhangsan", "123456");
        ChatActivity chat = openChat(main, "李四").get();

        File gone = file("已删除.txt", "x");
        FileExplorer explorer = pickFile(chat, "已删除.txt");
        // The file exists when it is picked and is deleted before the result reaches the chat, so
        // the chat's own check when the result arrives is what refuses it.
        assertTrue(gone.delete());
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), shadowOf(explorer).getResultCode(),
                shadowOf(explorer).getResultIntent());
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());

        file("空.txt", "");
        explorer = pickFile(chat, "空.txt");
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), shadowOf(explorer).getResultCode(),
                shadowOf(explorer).getResultIntent());
        assertEquals("文件长度为0，请重新选取文件发送！", ShadowToast.getTextOfLatestToast());
        // Moving the clock on 2 s lets any delayed send run. The list must stay empty and no
        // progress dialog may have appeared.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(texts(chat).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void friendProfileChangesGroupClearsChatAndDeletesFriend() {
        Peer lisi = peer("lisi");
        MainFragmentActivity main = login("zhangsan", "123456");
        ActivityController<ChatActivity> chatController = openChat(main, "李四");
        ChatActivity chat = chatController.get();
        ((EditText) chat.findViewById(R.id.msg)).setText("在吗");
        chat.findViewById(R.id.send_msg_btn).performClick();
        // MessageCache holds the one sent message for the 1001–1002 conversation.
        assertEquals(1, MessageCache.getMessageList(chat, 1001, 1002).size());

        UserProAvtivity firstVisit = openProfile(chatController);
        assertEquals("李四", shown(firstVisit, R.id.tv_setting_name));
        assertEquals("13800000002", shown(firstVisit, R.id.tv_setting_phone));
        assertEquals("同事", shown(firstVisit, R.id.tv_setting_group));
        // A 1023 answer that comes before any tap here changes nothing
        ChatCmd late = new ChatCmd();
        late.setCode("1023");
        // Builds a 1023 answer encrypted the way the app reads it, with the user id and field 9
        // from the SDK. It is fed straight into the profile's buffer callback as if it had come
        // from the network.
        byte[] answer = AES.encrypt3(GsonUtil.bean2gson(late), 1001, MainFragmentActivity.getSDK().GetUserInfo(1001, 9), "utf-8");
        firstVisit.OnAnyChatTransBufferEx(0, answer, answer.length, 0, 0, 0);
        assertEquals("同事", shown(firstVisit, R.id.tv_setting_group));
        firstVisit.findViewById(R.id.returnBtn).performClick();
        assertTrue(firstVisit.isFinishing());
        // openProfile left the chat stopped, so it is restarted and resumed as it would be when
        // the user returns to it.
        chatController.restart().resume();
        lisi.send(text(1002, 1001, "在的"));
        waitUntil(() -> texts(chat).contains("在的"));

        UserProAvtivity profile = openProfile(chatController);

        profile.findViewById(R.id.ll_setting_frag_group).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // The group dialog lists the groups in this order, so item 1 is 家人.
        assertEquals(Arrays.asList("同事", "家人"), Arrays.asList(shadowOf(groups).getItems()));
        shadowOf(groups).clickOnItem(1);
        // The new group name is shown once the answer comes back. The SDK's field 4 for 1002, the
        // cached group id and the friend list then have to agree with it.
        waitUntil(() -> "家人".equals(shown(profile, R.id.tv_setting_group)));
        assertEquals("家人", MainFragmentActivity.getSDK().GetUserInfo(1002, 4));
        assertEquals(2, MessageCache.getUserInfo(profile, 1002).getGroupId());
        assertEquals(2, MessageCache.getFragmentMain(profile, 1001).getFriendItems().size());

        profile.findViewById(R.id.btn_setting_clean_chat).performClick();
        // Clearing the chat removes the per-friend message list entirely (null, not empty) and
        // empties the recent-conversation list.
        assertEquals("清空聊天记录成功！", ShadowToast.getTextOfLatestToast());
        assertNull(MessageCache.getMessageList(profile, 1001, 1002));
        assertTrue(MessageCache.getMsgData(profile, 1001).getList().isEmpty());

        profile.findViewById(R.id.btn_user_del).performClick();
        // The delete button opens the dialog with id 14, and btn_resume confirms it.
        assertEquals(14, DialogGroupFactory.getCurrentDialogId());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_resume).performClick();
        waitUntil(profile::isFinishing);
        // After the delete, the cached user info is gone and the SDK's field 4 for 1002 is empty,
        // while the friend list for 1001 still has two items.
        assertNull(MessageCache.getUserInfo(profile, 1002));
        assertEquals(2, MessageCache.getFragmentMain(profile, 1001).getFriendItems().size());
        assertEquals("", MainFragmentActivity.getSDK().GetUserInfo(1002, 4));
        // Returning to the chat after the friend is gone finishes it.
        chatController.restart().resume();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void messageInBackgroundNotifiesAndNotificationOpensChat() throws Exception {
        Peer lisi = peer("lisi");
        Peer wangwu = peer("wangwu");
        MainFragmentActivity main = login("zhangsan", "123456");
        NotificationManager notifications = main.getSystemService(NotificationManager.class);

        lisi.send(text(1002, 1001, "在吗"));
        // While the app is in front, a message only gives a "name: text" toast and no
        // notification.
        waitForToast("李四: 在吗");
        assertEquals(0, shadowOf(notifications).size());

        // Reports the launcher as the top activity of the only running task. From here on, the
        // test expects messages to produce notifications.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(launcher));
        lisi.send(text(1002, 1001, "回个电话"));
        // Each sender gets its own notification, with the sender's user id as the id: 1002 and
        // 1003 here.
        waitUntil(() -> shadowOf(notifications).getNotification(1002) != null);
        wangwu.send(text(1003, 1001, "开会了"));
        waitUntil(() -> shadowOf(notifications).getNotification(1003) != null);
        Notification n = shadowOf(notifications).getNotification(1002);
        assertEquals("李四: 回个电话", n.tickerText.toString());

        // Sending the PendingIntent starts ChatActivity for that sender. Its intent is taken from
        // the recorded starts and started by hand.
        n.contentIntent.send();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = start(ChatActivity.class, open);
        assertEquals("李四", ((TextView) chat.findViewById(R.id.titleName)).getText().toString());
        // The chat shows both messages from that sender, including the one that earlier produced
        // only a toast.
        assertEquals(Arrays.asList("在吗", "回个电话"), texts(chat));

        // A sender outside the contacts: the chat opens with the SDK's name
        peer("zhaoliu").send(text(1004, 1001, "我是赵六"));
        // User 1004 is not a contact, yet the message still gets a notification.
        waitUntil(() -> shadowOf(notifications).getNotification(1004) != null);
        shadowOf(notifications).getNotification(1004).contentIntent.send();
        ChatActivity stranger = start(ChatActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("赵六", ((TextView) stranger.findViewById(R.id.titleName)).getText().toString());
    }

    private Peer peer(String account) {
        // Every peer uses the same password and is kept for closing in teardown.
        Peer p = new Peer(server.anyChatPort(), account, "123456");
        peers.add(p);
        return p;
    }

    /**
     * Builds a text command as a peer sends it: code 1002, sender and target ids, room 1000,
     * bSecret 0 and the text. In these tests 1001 is the app's account and 1002, 1003 and 1004 are
     * the peers.
     */
    private static ChatCmd text(int from, int to, String msg) {
        ChatCmd cmd = new ChatCmd();
        cmd.setCode("1002");
        cmd.setAttr("dwSrcUserId", from);
        cmd.setAttr("dwTarUserId", to);
        cmd.setAttr("dwRoomId", 1000);
        cmd.setAttr("bSecret", 0);
        cmd.setAttr("msg", msg);
        return cmd;
    }

    /** Taps the friend's row in the 通讯录 tab and opens the chat it starts (kept for lifecycle steps). */
    private ActivityController<ChatActivity> openChat(MainFragmentActivity main, String name) {
        main.findViewById(R.id.re_contact_list).performClick();
        // Settling lets the contact tab lay out its rows before they are searched.
        settle();
        ListView friends = main.findViewById(R.id.grid_user);
        // Only laid-out children are searched, so the friend must be on screen. Child index plus
        // first visible position gives the adapter position; child 2 with first visible 0 is
        // position 2.
        for (int i = 0; i < friends.getChildCount(); i++) {
            TextView text = friends.getChildAt(i).findViewById(R.id.tv_fragment_adapter_name_phone);
            // startsWith lets any further text after the name in the same view still match.
            if (text != null && text.getText().toString().startsWith(name)) {
                int position = friends.getFirstVisiblePosition() + i;
                friends.performItemClick(friends.getChildAt(i), position, friends.getItemIdAtPosition(position));
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
                // The controller is kept in chats so the test can drive the chat's lifecycle, and
                // so teardown can destroy it.
                ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
                chats.add(c);
                return c;
            }
        }
        // No visible row starts with the name, so the test fails here rather than tapping the
        // wrong row.
        throw new AssertionError("no row for " + name);
    }

    /** Taps mainBtn and opens the friend profile it starts, the chat going to the background. */
    private UserProAvtivity openProfile(ActivityController<ChatActivity> chatController) {
        chatController.get().findViewById(R.id.mainBtn).performClick();
        Intent toProfile = shadowOf(chatController.get()).getNextStartedActivity();
        assertEquals(UserProAvtivity.class.getName(), toProfile.getComponent().getClassName());
        // The chat is paused before the profile starts and stopped after, the order used when one
        // activity covers another. Tests bring it back with restart().resume().
        chatController.pause();
        UserProAvtivity profile = start(UserProAvtivity.class, toProfile);
        chatController.stop();
        return profile;
    }

    /** Taps add_file and picks the named file in the FileExplorer it starts; returns that finished picker. */
    private FileExplorer pickFile(ChatActivity chat, String name) {
        chat.findViewById(R.id.add_file).performClick();
        // peek leaves the request in place, so the caller can later get the same intent with
        // getNextStartedActivity when passing the result back.
        Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
        FileExplorer explorer = start(FileExplorer.class, pick);
        settle();
        ListView list = explorer.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // setSelection brings the row into view, and settle lays it out before it is
                // looked up as a child.
                list.setSelection(i);
                settle();
                // Turns the adapter position into a child index by subtracting the first visible
                // position.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, i);
                // Picking a file must finish the explorer with its result set.
                assertTrue(explorer.isFinishing());
                return explorer;
            }
        }
        throw new AssertionError("no file " + name);
    }

    private static File file(String name, String content) throws Exception {
        // mkdirs creates the directory when it is missing; Files.write replaces any existing file
        // of the same name.
        File dir = new File(BaseConst.SDCARD_PATH);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static List<Message> messages(ChatActivity chat) {
        // Reads the adapter's items, so rows that are off screen are included too.
        ListView list = chat.findViewById(R.id.messageListview);
        List<Message> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.add((Message) list.getAdapter().getItem(i));
        }
        return result;
    }

    /** The text each chat row shows. */
    private static List<String> texts(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.messageListview);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with getView and no convertView, so texts off screen are read too.
            // Every row's layout must contain tv_chatcontent.
            View row = list.getAdapter().getView(i, null, list);
            result.add(((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        }
        return result;
    }

    private static View rowFor(ListView list, Message message) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares the tag by identity, so the row must hold this exact Message object.
            if (list.getChildAt(i).getTag(R.id.tag_message_id) == message) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("row not shown");
    }

    private static String rowText(ListView list, int position, int id) {
        // Settles first so the rows reflect the latest data. The result is null when that position
        // is not laid out.
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String shown(UserProAvtivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Drags a row to the left, as a finger does, to slide its delete area open. */
    private static void swipeLeft(ListView list, View row) {
        // The touch starts at the row's vertical middle, 20 px in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves in steps of 20 px take the finger 200 px to the left, crossing the touch slop
        // within the first steps.
        for (int dx = 20; dx <= 200; dx += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        // The finger lifts where the last move ended, 220 ms after the press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    /** Lets posted work and a layout pass run. */
    private static void settle() {
        // Advances the main looper by 50 ms of clock time, so tasks due within that window run as
        // well.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Like waitUntil, but moves the clock on so the app's delayed timers run. */
    private static void waitAdvancing(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each step moves the looper clock on by 100 ms, while the 10 s limit is counted in
            // wall-clock time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
