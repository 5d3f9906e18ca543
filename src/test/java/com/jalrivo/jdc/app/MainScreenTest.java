/*
 * Drives MainFragmentActivity after login through its tabs, the grouped contacts list, the add,
 * rename and delete group dialogs, friend search and the settings tab. Results are checked both on
 * widgets and in the AnyChat SDK state from MainFragmentActivity.getSDK() or in MessageCache. The
 * helpers read contact rows and group names straight from the list adapter and click through popup
 * and dialog views. Server replies are asynchronous, so their effects are polled with waitUntil or
 * waitForToast. The fixtures shown include zhangsan (1001) with the groups 同事 and 家人, lisi (1002),
 * 赵六 (1004), dispatcher without an encryption key, and zhaoliu with no groups.
 */
package com.jalrivo.jdc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.ui.FindUserReultActivity;
import com.jalrivo.jdc.app.widget.chat.Message;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** Main tabs, contacts, add group, rename / delete group, find and add friend, my settings. */
public class MainScreenTest extends AppTestBase {

    /**
     * Each test assigns this from login before calling any helper, since every helper reads it.
     */
    private MainFragmentActivity main;

    /**
     * Idling the main looper runs the work posted by the tab click, so the fragment and title have
     * switched before the assertions.
     */
    private void openTab(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExpandableListView contacts() {
        return (ExpandableListView) main.findViewById(R.id.grid_user);
    }

    /**
     * Builds the row from the adapter with a null convertView, so it reflects adapter data even
     * while the group is collapsed. Both indices are zero-based.
     */
    private TextView friendRow(int group, int child) {
        ExpandableListView list = contacts();
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return (TextView) row.findViewById(R.id.tv_fragment_adapter_name_phone);
    }

    /**
     * Group items are Task beans, and the shown name comes from getTaskName.
     */
    private String groupName(int group) {
        return ((Task) contacts().getExpandableListAdapter().getGroup(group)).getTaskName();
    }

    /**
     * Opens the title popup and clicks one row in its content view. The dialog that row shows is
     * then taken as the latest dialog.
     */
    private Dialog clickAddMenu(int row) {
        main.findViewById(R.id.iv_title_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Calls the long-click listener directly, passing the group index as both position and id.
     * This matches the list position only while no group above it is expanded.
     */
    private Dialog longPressGroup(int group) {
        ExpandableListView list = contacts();
        View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, view, group, group);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void tabsSwitchFragmentsTitleAndAddButton() {
        main = login("zhangsan", "123456");
        TextView title = (TextView) main.findViewById(R.id.tv_titleName);
        View add = main.findViewById(R.id.iv_title_add);
        // The message tab is shown first, and the add button appears only on the contacts tab.
        assertEquals("消息", title.getText().toString());
        assertEquals(View.GONE, add.getVisibility());

        openTab(R.id.re_contact_list);
        assertEquals("通讯录", title.getText().toString());
        assertEquals(View.VISIBLE, add.getVisibility());
        assertTrue(contacts().isShown());
        assertFalse(main.fragmentMessage.getView().isShown());

        openTab(R.id.re_setting);
        assertEquals("设置", title.getText().toString());
        assertEquals(View.GONE, add.getVisibility());
        assertTrue(main.findViewById(R.id.tv_setting_account).isShown());
        assertFalse(contacts().isShown());

        openTab(R.id.re_message);
        assertEquals("消息", title.getText().toString());
        assertTrue(main.fragmentMessage.getView().isShown());
    }

    @Test
    public void contactsShowGroupsAndFollowPresence() {
        main = login("zhangsan", "123456");
        openTab(R.id.re_contact_list);
        ExpandableListAdapter adapter = contacts().getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("同事", groupName(0));
        assertEquals("家人", groupName(1));
        assertEquals("李四(13800000002)", friendRow(0, 0).getText().toString());
        // Gray marks an offline friend. When lisi connects, the row turns black and the cached
        // status becomes 1; when lisi disconnects, it turns gray again.
        assertEquals(Color.GRAY, friendRow(0, 0).getCurrentTextColor());

        Peer lisi = new Peer(server.anyChatPort(), "lisi", "123456");
        waitUntil(() -> friendRow(0, 0).getCurrentTextColor() == Color.BLACK);
        assertEquals(1, MessageCache.getUserInfo(main, 1002).getStatus());

        lisi.close();
        waitUntil(() -> friendRow(0, 0).getCurrentTextColor() == Color.GRAY);
        // Presence changes leave the cached friend groups unchanged at two.
        assertEquals(2, MessageCache.getFragmentMain(main, 1001).getFriendGroups().size());
    }

    @Test
    public void addGroupFromTheAddMenu() {
        main = login("zhangsan", "123456");
        openTab(R.id.re_contact_list);
        Dialog dialog = clickAddMenu(R.id.re_chatroom);
        // An empty name is rejected with a toast and the dialog stays open; a valid name closes it
        // at once.
        dialog.findViewById(R.id.btn_resume).performClick();
        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.ed_input_text, "同学");
        dialog.findViewById(R.id.btn_resume).performClick();
        assertFalse(dialog.isShowing());
        // The new group appears only after the server answers, as the third group in the list and
        // also in the SDK's group list.
        waitUntil(() -> contacts().getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("同学", groupName(2));
        assertEquals(3, MainFragmentActivity.getSDK().GetUserGroups().length);
    }

    @Test
    public void renameAndDeleteGroups() {
        main = login("zhangsan", "123456");
        openTab(R.id.re_contact_list);
        Dialog dialog = longPressGroup(0);
        // Confirming with no radio button chosen is refused. Deleting group 0 is then refused
        // because that group still has friends.
        dialog.findViewById(R.id.dialog_btn_resume).performClick();
        assertEquals("请选择删除分组或分组改名！", ShadowToast.getTextOfLatestToast());

        ((RadioButton) dialog.findViewById(R.id.rd_del_group)).setChecked(true);
        dialog.findViewById(R.id.dialog_btn_resume).performClick();
        assertEquals("该分组尚有好友，请移除好友后删除！", ShadowToast.getTextOfLatestToast());

        // Each long press builds a new dialog, so the reference is fetched again.
        dialog = longPressGroup(0);
        ((RadioButton) dialog.findViewById(R.id.rd_change_name)).setChecked(true);
        type(dialog, R.id.ed_new_group_name, "老同事");
        dialog.findViewById(R.id.dialog_btn_resume).performClick();
        waitUntil(() -> "老同事".equals(groupName(0)));
        // The SDK keys groups by id, not by list position: the group at position 0 has id 1.
        assertEquals("老同事", MainFragmentActivity.getSDK().GetGroupName(1));

        // Group 1 has no friends, so deleting it succeeds and one group is left.
        dialog = longPressGroup(1);
        ((RadioButton) dialog.findViewById(R.id.rd_del_group)).setChecked(true);
        dialog.findViewById(R.id.dialog_btn_resume).performClick();
        waitUntil(() -> contacts().getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, MainFragmentActivity.getSDK().GetUserGroups().length);
    }

    @Test
    public void findAndAddFriend() {
        main = login("zhangsan", "123456");
        openTab(R.id.re_contact_list);
        Dialog dialog = clickAddMenu(R.id.re_addfriends);
        type(dialog, R.id.ed_input_text, "赵");
        dialog.findViewById(R.id.btn_resume).performClick();
        // The one-element array lets the lambda both test for the started intent and keep it for
        // the next step.
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(main).getNextStartedActivity()) != null);
        FindUserReultActivity result = start(FindUserReultActivity.class, found[0]);
        ListView users = (ListView) result.findViewById(R.id.find_user_list);
        assertEquals(1, users.getAdapter().getCount());
        // Clicking the single match shows a confirmation dialog. The idle makes it the latest
        // dialog before its confirm button is clicked.
        shadowOf(users).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_resume).performClick();

        AnyChatCoreSDK sdk = MainFragmentActivity.getSDK();
        // The friend is added once id 1004 appears in group id 1. comeBack lets main refresh, and
        // the new friend then shows as the third child of group 0.
        waitUntil(() -> Arrays.stream(sdk.GetGroupFriends(1)).anyMatch(id -> id == 1004));
        comeBack(main);
        assertEquals("赵六(13800000004)", friendRow(0, 2).getText().toString());
    }

    @Test
    public void withoutTheUserKeyNoCommandIsSent() {
        // dispatcher has no encryption key, so commands are blocked before sending: the toast
        // appears and the group count stays at 1.
        main = login("dispatcher", "888888");
        openTab(R.id.re_contact_list);
        Dialog dialog = clickAddMenu(R.id.re_chatroom);
        type(dialog, R.id.ed_input_text, "值守");
        dialog.findViewById(R.id.btn_resume).performClick();
        assertEquals("未取得加密密钥，无法发送！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainFragmentActivity.getSDK().GetUserGroups().length);

        // The toast is reset so the second assertion cannot pass on the earlier, identical toast.
        ShadowToast.reset();
        openTab(R.id.re_setting);
        main.findViewById(R.id.btn_setting_psw).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.ed_input_text_old, "888888");
        type(dialog, R.id.ed_input_text_new, "654321");
        dialog.findViewById(R.id.btn_resume).performClick();
        assertEquals("未取得加密密钥，无法发送！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyContactsShowTheirTextFindFriendNeedsAGroupAndChatsStillClear() {
        main = login("zhaoliu", "123456");
        openTab(R.id.re_contact_list);
        // With no groups, the list's parent shows its empty-text view.
        assertTrue(((View) contacts().getParent()).findViewById(R.id.tv_message_null).isShown());

        Dialog dialog = clickAddMenu(R.id.re_addfriends);
        type(dialog, R.id.ed_input_text, "张");
        dialog.findViewById(R.id.btn_resume).performClick();
        // Friend search needs at least one group and says so. Clearing chats still works for this
        // account.
        assertEquals("请先添加分组！", ShadowToast.getTextOfLatestToast());

        openTab(R.id.re_setting);
        main.findViewById(R.id.btn_setting_clean_chat).performClick();
        assertEquals("清空聊天记录成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowAndChangeOwnProfile() {
        main = login("zhangsan", "123456");
        openTab(R.id.re_setting);
        TextView name = (TextView) main.findViewById(R.id.tv_setting_name);
        assertEquals("zhangsan", ((TextView) main.findViewById(R.id.tv_setting_account)).getText().toString());
        assertEquals("张三", name.getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.tv_setting_phone)).getText().toString());

        main.findViewById(R.id.ll_setting_frag_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.ed_input_text, "张三丰");
        dialog.findViewById(R.id.btn_resume).performClick();
        // The wait checks the SDK value read with item 2 first and then the label. The phone below
        // works the same way with item 3.
        waitUntil(() -> "张三丰".equals(MainFragmentActivity.getSDK().GetUserInfo(1001, 2)));
        waitUntil(() -> "张三丰".equals(name.getText().toString()));

        main.findViewById(R.id.ll_setting_frag_phone).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.ed_input_text, "13900000000");
        dialog.findViewById(R.id.btn_resume).performClick();
        waitUntil(() -> "13900000000".equals(MainFragmentActivity.getSDK().GetUserInfo(1001, 3)));
        waitUntil(() -> "13900000000".equals(((TextView) main.findViewById(R.id.tv_setting_phone)).getText().toString()));
    }

    @Test
    public void passwordChangeChecksThenLogsOut() {
        main = login("zhangsan", "123456");
        openTab(R.id.re_setting);
        // Each row holds the old password, the new password and the expected toast. These checks
        // happen locally and leave the dialog open, so Cancel closes it and the next click opens a
        // new dialog.
        String[][] rejected = {
                {"", "", "密码不能为空"}, {"123456", "123456", "新密码不能和旧密码相同"},
                {"123456", "12345", "新密码长度最短不能小于6位"}, {"12345", "123456", "旧密码长度最短不能小于6位"}};
        for (String[] c : rejected) {
            main.findViewById(R.id.btn_setting_psw).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            type(dialog, R.id.ed_input_text_old, c[0]);
            type(dialog, R.id.ed_input_text_new, c[1]);
            dialog.findViewById(R.id.btn_resume).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_cancel).performClick();
        }

        main.findViewById(R.id.btn_setting_psw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.ed_input_text_old, "badold");
        type(dialog, R.id.ed_input_text_new, "654321");
        dialog.findViewById(R.id.btn_resume).performClick();
        // A wrong old password is only detected by the server, so the toast is polled and main
        // stays open.
        waitForToast("密码不正确！");
        assertFalse(main.isFinishing());

        main.findViewById(R.id.btn_setting_psw).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.ed_input_text_old, "123456");
        type(dialog, R.id.ed_input_text_new, "654321");
        dialog.findViewById(R.id.btn_resume).performClick();
        // Success finishes main and restarts AppStart with CLEAR_TOP. A new peer login with the
        // new password then returns id 1001, which shows the server accepted the change.
        waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppStart.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Peer again = new Peer(server.anyChatPort(), "zhangsan", "654321");
        assertEquals(1001, again.userId);
        again.close();
    }

    @Test
    public void clearAllChatsEmptiesHistories() {
        main = login("zhangsan", "123456");
        // This message is stored under the owner id 1001 and each peer id, one list per
        // conversation.
        Message message = new Message(0, 1, "李四", 1002, "avatar", "张三", 1001, "avatar",
                "你好", false, true, new Date());
        MessageCache.saveMessageListData(main, MainFragmentActivity.getSDK(), 1001, 1002, message);
        message = new Message(0, 1, "王五", 1003, "avatar", "张三", 1001, "avatar",
                "开会", false, true, new Date());
        MessageCache.saveMessageListData(main, MainFragmentActivity.getSDK(), 1001, 1003, message);
        assertEquals(1, MessageCache.getMessageList(main, 1001, 1002).size());
        assertEquals(1, MessageCache.getMessageList(main, 1001, 1003).size());

        openTab(R.id.re_setting);
        main.findViewById(R.id.btn_setting_clean_chat).performClick();
        assertEquals("清空聊天记录成功！", ShadowToast.getTextOfLatestToast());
        // Clearing removes each conversation list entirely, so it reads back null rather than
        // empty, and it empties the owner's list of conversations.
        assertEquals(null, MessageCache.getMessageList(main, 1001, 1002));
        assertEquals(null, MessageCache.getMessageList(main, 1001, 1003));
        assertTrue(MessageCache.getMsgData(main, 1001).getList().isEmpty());
    }
}
