/*
 * Keeps the signed-in account's contact groups, chat histories, conversation summary and profile
 * in the ACache key-value store as Gson JSON. Every stored object is stamped with the owner's user
 * id, and the friend tree is also stamped with the login flag from SPUtils. Readers return null
 * when a stamp does not match, and most writers then start from empty lists. The friend tree is
 * one record holding two lists that run in parallel: group i in friendGroups owns member list i in
 * friendItems, and each group edit keeps both lists in step. Incoming messages are appended to the
 * contact's history, update the conversation summary, and then raise a toast or a system
 * notification.
 */
package com.jalrivo.jdc.app.common;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.bean.FriendItemsCache;
import com.jalrivo.jdc.app.bean.MessageHistory;
import com.jalrivo.jdc.app.bean.MessageHistoryList;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.bean.UserEvent;
import com.jalrivo.jdc.app.bean.UserInfo;
import com.jalrivo.jdc.app.bean.UserMessageList;
import com.jalrivo.jdc.app.config.UserItem;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.ui.ChatActivity;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.utils.T;
import com.jalrivo.jdc.app.widget.chat.Message;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageCache {

    static Logger logger = Logger.getLogger("MessageCache");

    private static int index = 0;

    /**
     * 修改用户状态
     */
    public static void changeFragmentMain(Context context, int userId, int dwUserId, boolean bEnter) {
        // A null cache means no record is stored, or it belongs to another login or user, or the
        // group-change flag was just consumed; in that case nothing is saved, but the event below
        // is still posted.
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        if (friendItemsCache != null) {
            List<List<UserItem>> friendItems = friendItemsCache.getFriendItems();
            for (List<UserItem> userItems : friendItems) {
                for (UserItem userItem : userItems) {
                    // Every entry with this user id is updated, so a contact listed in two groups
                    // gets the same status in both. Example: bEnter true sets status 1; false sets
                    // 0.
                    if (userItem.getUserId() == dwUserId) {
                        int indexGroup = friendItems.indexOf(userItems);
                        int indexChild = userItems.indexOf(userItem);
                        if (bEnter) {
                            friendItems.get(indexGroup).get(indexChild).setStatus(1);
                        } else {
                            friendItems.get(indexGroup).get(indexChild).setStatus(0);
                        }
                    }
                }
            }
            saveFragmentMain(context, userId, friendItems, friendItemsCache.getFriendGroups());
        }
        // Posted in all cases so the main screen reloads whatever the cache now holds.
        EventBus.getDefault().post(new UserEvent(UserEvent.TYPE_EVENT_MAIN));
    }

    /**
     * 保存该用户数据
     */
    public static void saveFragmentMain(Context context, int userId, List<List<UserItem>> friendItems, ArrayList<Task> friendGroups) {
        // Only one friend tree record exists on the device, under a single fixed key. Saving for
        // any account replaces the record written for the previous one.
        String data = ACache.get(context).getAsString("chat_history_fragment");
        if (data != null) {
            ACache.get(context).remove("chat_history_fragment");
        }
        // The current login flag is stamped into the record, so getFragmentMain rejects data saved
        // during a different login session even when the user id is the same.
        String jdcId = SPUtils.getString(context, "jdc_system_login_frag", "");

        FriendItemsCache friendItemsCache = new FriendItemsCache();
        friendItemsCache.setLoginFrag(jdcId);
        friendItemsCache.setFriendGroups(friendGroups);
        friendItemsCache.setFriendItems(friendItems);
        friendItemsCache.setUserId(userId);

        ACache.get(context).put("chat_history_fragment", GsonUtil.bean2gson(friendItemsCache));
    }

    public static FriendItemsCache getFragmentMain(Context context, int userId) {
        FriendItemsCache result = null;
        String jdcId = SPUtils.getString(context, "jdc_system_login_frag", "");

        // The group-change flag forces one cache miss: it is cleared here and null is returned, so
        // the caller works from empty lists and its save replaces the stored tree.
        boolean isChange = SPUtils.getBoolean(context, "jdc_user_change_group", false);
        if (isChange) {
            SPUtils.remove(context, "jdc_user_change_group");
        } else {
            String data = ACache.get(context).getAsString("chat_history_fragment");
            if (data != null) {
                FriendItemsCache friendItemCache = GsonUtil.gson2Bean(data, FriendItemsCache.class);
                // Both stamps must match. A record written under another login flag or another
                // user id is treated as absent.
                if (jdcId.equals(friendItemCache.getLoginFrag()) && userId == friendItemCache.getUserId()) {
                    result = friendItemCache;
                }
            }
        }
        return result;
    }

    /**
     * 删除群组
     */
    public static void delGroup(Context context, int groupId) {
        // User id 0 is the default when no id is stored; the stamp check in getFragmentMain
        // decides whether the cached tree applies.
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        ArrayList<Task> newTasks = new ArrayList<>();
        List<List<UserItem>> newFriends = new ArrayList<>();
        if (friendItemsCache != null) {
            ArrayList<Task> tasks = friendItemsCache.getFriendGroups();
            List<List<UserItem>> friends = friendItemsCache.getFriendItems();
            // Walks the group list by position and keeps member list i along with group i, so both
            // lists stay parallel. The removed group's members are dropped with it. Example:
            // groups [A,B,C] and deleting B gives groups [A,C] and members [a,c].
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getTaskId() != groupId) {
                    newTasks.add(tasks.get(i));
                    newFriends.add(friends.get(i));
                }
            }
        }
        saveFragmentMain(context, userId, newFriends, newTasks);
    }

    public static int getGroupNumber(Context context) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        // Returns 0 when no valid cache exists, including the single call in which the
        // group-change flag is consumed.
        return friendItemsCache != null ? friendItemsCache.getFriendGroups().size() : 0;
    }

    public static void addGroup(Context context, int groupId, String gpName) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        ArrayList<Task> newTasks = new ArrayList<>();
        List<List<UserItem>> newFriends = new ArrayList<>();
        // The existing groups and member lists are copied into new lists, and then the new group
        // and an empty member list are appended at the same index. Example: groups [A,B] become
        // [A,B,C] and members [a,b] become [a,b,[]].
        if (friendItemsCache != null) {
            ArrayList<Task> tasks = friendItemsCache.getFriendGroups();
            for (Task task : tasks) {
                newTasks.add(task);
            }
            Task task = new Task();
            task.setTaskId(groupId);
            task.setTaskName(gpName);
            newTasks.add(task);
            List<List<UserItem>> friends = friendItemsCache.getFriendItems();
            for (List<UserItem> friend : friends) {
                newFriends.add(friend);
            }
            List<UserItem> newCls = new ArrayList<>();
            newFriends.add(newCls);
        } else {
            Task task = new Task();
            task.setTaskId(groupId);
            task.setTaskName(gpName);
            newTasks.add(task);
            newFriends.add(new ArrayList<UserItem>());
        }
        saveFragmentMain(context, userId, newFriends, newTasks);
    }

    /**
     * Removes the friend from every group, saves the result, then deletes that contact's chat
     * summary and history for this account.
     */
    public static void delUser(Context context, int friendId) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);

        // With no cache, groups is empty, so no slots are created and nothing is saved below.
        List<Task> groups = friendItemsCache != null ? friendItemsCache.getFriendGroups() : new ArrayList<Task>();
        List<List<UserItem>> newFriends = new ArrayList<>();
        // Pre-sizes one member list per group so newFriends.get(ind) below has a slot for every
        // group index.
        for (int i = 0; i < groups.size(); i++) {
            List<UserItem> childs = new ArrayList<>();
            newFriends.add(childs);
        }

        if (friendItemsCache != null) {
            List<List<UserItem>> friends = friendItemsCache.getFriendItems();
            for (List<UserItem> group : friends) {
                for (UserItem child : group) {
                    if (child.getUserId() != friendId) {
                        // Contacts are placed by their own group id, not by the list they came
                        // from. An id that matches no group falls back to index 0 through
                        // getIndexGroups.
                        int ind = getIndexGroups(child.getGroupId(), groups);
                        newFriends.get(ind).add(child);
                    }
                }
            }
            saveFragmentMain(context, userId, newFriends, friendItemsCache.getFriendGroups());
            // Runs only after the tree is saved. It removes the contact's summary entry and, if
            // owned by this account, the contact's message history.
            cleanUserChat(context, userId, friendId);
        }
    }

    /**
     * Rebuilds the member lists. Each contact is placed by its own group id, except the friend,
     * which is copied with groupId changed and placed in the target group. Other UserItem fields
     * not listed in the copy are not carried over.
     */
    public static void moveUserToGroup(Context context, int friendId, int groupId) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        // With no cache, groups is empty and the rebuild below is skipped, so nothing is written.
        List<Task> groups = friendItemsCache != null ? friendItemsCache.getFriendGroups() : new ArrayList<Task>();
        List<List<UserItem>> newFriends = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            List<UserItem> childs = new ArrayList<>();
            newFriends.add(childs);
        }
        if (friendItemsCache != null) {
            List<List<UserItem>> friends = friendItemsCache.getFriendItems();
            for (List<UserItem> group : friends) {
                for (UserItem child : group) {
                    if (child.getUserId() != friendId) {
                        int ind = getIndexGroups(child.getGroupId(), groups);
                        newFriends.get(ind).add(child);
                    } else {
                        UserItem movedUser = new UserItem();
                        movedUser.setStatus(child.getStatus());
                        movedUser.setUserId(child.getUserId());
                        movedUser.setUserName(child.getUserName());
                        movedUser.setMsgCount(child.getMsgCount());
                        movedUser.setIp(child.getIp());
                        movedUser.setUserIdenty(child.getUserIdenty());
                        movedUser.setUserImg(child.getUserImg());
                        movedUser.setUserPhone(child.getUserPhone());
                        movedUser.setGroupId(groupId);

                        // The friend goes to the slot of the target group. If groupId matches no
                        // group, getIndexGroups returns 0 and the friend lands in the first group.
                        int ind = getIndexGroups(groupId, groups);
                        newFriends.get(ind).add(movedUser);
                    }
                }
            }
            saveFragmentMain(context, userId, newFriends, friendItemsCache.getFriendGroups());
        }
    }

    /**
     * Linear search of groups for the position of the task with this id. It returns 0 when the id
     * is not found, so callers fall back to the first group.
     */
    private static int getIndexGroups(int id, List<Task> groups) {
        for (int i = 0; i < groups.size(); i++) {
            Task task = groups.get(i);
            if (task.getTaskId() == id) {
                return i;
            }
        }
        return 0;
    }


    public static void addUserToGroup(Context context, UserInfo userInfo, int groupId, AnyChatCoreSDK anyChatSDK) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);

        List<Task> groups = friendItemsCache != null ? friendItemsCache.getFriendGroups() : null;
        List<List<UserItem>> friendItems = friendItemsCache != null ? friendItemsCache.getFriendItems() : null;

        // Nothing happens without a valid cache. Otherwise the cached lists are changed in place
        // and saved as a whole.
        if (friendItemsCache != null) {
            UserItem userItem = new UserItem();
            int ind = getIndexGroups(groupId, groups);
            userItem.setGroupId(groupId);
            userItem.setUserPhone(userInfo.getTel());
            userItem.setUserName(userInfo.getName());
            // The chat id must be a decimal integer; Integer.parseInt throws NumberFormatException
            // otherwise. The same parsed id is also used for the live status query on the next
            // line.
            userItem.setUserId(Integer.parseInt(userInfo.getChatid()));
            userItem.setStatus(anyChatSDK.GetFriendStatus(Integer.parseInt(userInfo.getChatid())));
            // There is no duplicate check. Adding a contact who is already in the group adds a
            // second entry.
            friendItems.get(ind).add(userItem);
            saveFragmentMain(context, userId, friendItems, friendItemsCache.getFriendGroups());
        }
    }

    /**
     * 获取用户信息
     *
     * @param toUserId
     * @return
     */
    public static UserItem getUserInfo(Context context, int toUserId) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        List<List<UserItem>> friendItems = friendItemsCache != null ? friendItemsCache.getFriendItems() : null;
        // Returns the first entry with this user id, in group order. It returns null when no valid
        // cache exists or when no entry matches.
        if (friendItems != null) {
            for (List<UserItem> childs : friendItems) {
                for (UserItem userItem : childs) {
                    if (userItem.getUserId() == toUserId) {
                        return userItem;
                    }
                }
            }
        }
        return null;
    }

    public static void updateGroup(Context context, int groupId, String name) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        ArrayList<Task> newTasks = new ArrayList<>();
        if (friendItemsCache != null) {
            ArrayList<Task> tasks = friendItemsCache.getFriendGroups();
            for (Task task : tasks) {
                if (task.getTaskId() != groupId) {
                    newTasks.add(task);
                } else {
                    Task newTask = new Task();
                    newTask.setTaskName(name);
                    newTask.setTaskId(groupId);
                    newTasks.add(newTask);
                }
            }
        }
        // When there is no cache, both lists are empty and the saved tree has no groups.
        saveFragmentMain(context, userId, friendItemsCache != null ? friendItemsCache.getFriendItems()
                : new ArrayList<List<UserItem>>(), newTasks);
    }

    /**
     * 保存用户消息
     *
     * @param retMessage
     */
    public static void saveMessageListData(Context context, AnyChatCoreSDK anyChatSDK, int userId, int dwSourceId, Message retMessage) {
        // The history key is built from the contact id alone. The stored owner id decides whether
        // the history belongs to this account.
        String key = "chat_user_history_" + dwSourceId;
        String data = ACache.get(context).getAsString(key);
        UserMessageList chatList = null;
        if (data != null) {
            chatList = GsonUtil.gson2Bean(data, UserMessageList.class);
            // When the stored history belongs to another account, the message is not appended and
            // that stored list is written back as it was.
            if (chatList.getUserId() == userId) {
                if (chatList.getList() != null) {
                    chatList.getList().add(retMessage);
                } else {
                    chatList.getList().add(retMessage);
                }
            }
        } else {
            // The first message for this contact starts a new one-element list owned by userId.
            chatList = new UserMessageList();
            List<Message> messgLst = new ArrayList<>();
            messgLst.add(0, retMessage);
            chatList.setUserId(userId);
            chatList.setList(messgLst);
        }
        //变更历史列表数据
        saveMsgData(context, anyChatSDK, userId, dwSourceId, retMessage);

        ACache.get(context).put(key, GsonUtil.bean2gson(chatList));

        // Alerts are raised only for received messages. isBackground returns true when another
        // package owns the top task, and that case posts a system notification; otherwise a toast
        // is shown.
        if (!retMessage.getIsSend()) {
            boolean isRunning = isBackground(context);
            if (!isRunning) {
                Toast.makeText(context, retMessage.getFromUserName() + ": " + retMessage.getContent(), Toast.LENGTH_SHORT).show();
            } else {
                showNotification(context, retMessage.getFromUserName() + ": " + retMessage.getContent(), dwSourceId, retMessage.getFromUserName());
            }
        }
    }

    /**
     * 获取聊天记录
     *
     * @param context
     * @param dwUserId
     * @return
     */
    public static List<Message> getMessageList(Context context, int selfId, int dwUserId) {
        String key = "chat_user_history_" + dwUserId;
        String data = ACache.get(context).getAsString(key);
        if (data != null) {
            UserMessageList dataList = GsonUtil.gson2Bean(data, UserMessageList.class);
            // Returns null when nothing is stored or when the history belongs to another account.
            // A stored history whose list is null is returned as null too.
            if (dataList != null && dataList.getUserId() == selfId) {
                return dataList.getList();
            }
        }
        return null;
    }

    /**
     * Removes the friend from the conversation summary only, and writes only when a summary list
     * exists. The per-contact history is left in place.
     */
    public static void delUserMsgList(Context context, int friendId) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        String key = "chat_history_list" + userId;
        MessageHistoryList list = getMsgData(context, userId);
        MessageHistoryList tempList = new MessageHistoryList();
        tempList.setUserId(userId);
        tempList.setList(new ArrayList<MessageHistory>());
        if (list != null) {
            List<MessageHistory> listMsg = list.getList();
            if (listMsg != null) {
                for (MessageHistory messageHistory : listMsg) {
                    if (messageHistory.getUserId() != friendId) {
                        tempList.getList().add(messageHistory);
                    }
                }
                ACache.get(context).put(key, GsonUtil.bean2gson(tempList));
            } else {
                logger.e("获取消息列表出错！");
            }
        }

    }

    //查询消息历史数据
    public static MessageHistoryList getMsgData(Context context, int userId) {
        // The summary key ends with the owner's id. The stored owner id is still checked, and a
        // mismatch returns null.
        String key = "chat_history_list" + userId;
        String data = ACache.get(context).getAsString(key);
        if (data != null) {
            MessageHistoryList messageList = GsonUtil.gson2Bean(data, MessageHistoryList.class);
            if (messageList.getUserId() == userId) {
                return messageList;
            }
        }
        return null;
    }

    /**
     * 保存消息历史数据
     *
     * @param context
     * @param anyChatSDK
     * @param dwUserId
     * @param dwSourceId
     * @param retMessage
     */
    public static void saveMsgData(Context context, AnyChatCoreSDK anyChatSDK, int dwUserId, int dwSourceId, Message retMessage) {
        // dwUserId is the owner account here, and dwSourceId is the contact. A missing record, a
        // failed parse and a null list all start from an empty summary.
        String key = "chat_history_list" + dwUserId;
        List<MessageHistory> list = null;
        if (ACache.get(context).getAsString(key) != null) {
            String data = ACache.get(context).getAsString(key);
            MessageHistoryList listAll = GsonUtil.gson2Bean(data, MessageHistoryList.class);
            if (listAll != null) {
                if (listAll.getList() != null) {
                    list = listAll.getList();
                } else {
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }
        } else {
            list = new ArrayList<>();
        }

        MessageHistory history = new MessageHistory();

        List<MessageHistory> listTemp = new ArrayList<>();
        // Every existing entry for this contact is removed, and a fresh entry is then inserted at
        // index 0, so the contact moves to the top. Example: summary [B,C,A] and a message with A
        // gives [A,B,C].
        for (MessageHistory messageHistory : list) {
            if (messageHistory.getUserId() != dwSourceId) {
                listTemp.add(messageHistory);
            }
        }

        list = listTemp;
        history.setUserId(dwSourceId);
        // The message time is formatted to minute precision, for example "2 digits month and day"
        // in the pattern yyyy MM dd HH:mm.
        String time = DateFormat.format("yyyy MM dd HH:mm", retMessage.getTime()).toString();
        history.setLastData(time);
        history.setLastMsg(retMessage.getContent());
        history.setUserTel(anyChatSDK.GetUserInfo(dwSourceId, AppConfig.USER_INFO_TEL));
        // The name stored is that of the other party: the recipient for sent messages and the
        // sender for received ones. The SDK lookup fills it in when that name is empty.
        String name = retMessage.getIsSend() ? retMessage.getToUserName() : retMessage.getFromUserName();
        history.setUserName(name);
        if (StringUtils.isEmpty(history.getUserName())) {
            history.setUserName(anyChatSDK.GetUserInfo(dwSourceId, AppConfig.USER_INFO_NAME));
        }

        list.add(0, history);

        MessageHistoryList listA = new MessageHistoryList();
        listA.setUserId(dwUserId);
        listA.setList(list);
        // The record is always restamped with dwUserId, even when the stored one carried a
        // different owner.
        ACache.get(context).put(key, GsonUtil.bean2gson(listA));
    }

    public static void cleanChat(Context context) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        FriendItemsCache friendItemsCache = getFragmentMain(context, userId);
        List<List<UserItem>> friendItems = friendItemsCache != null ? friendItemsCache.getFriendItems()
                : new ArrayList<List<UserItem>>();
        // Only contacts present in the valid friend tree are cleared. Summary entries and
        // histories of anyone else stay stored. With no cache, nothing is cleared, but the success
        // toast still shows.
        for (List<UserItem> users : friendItems) {
            for (UserItem user : users) {
                cleanUserChat(context, userId, user.getUserId());
            }
        }
        T.showShort(context, "清空聊天记录成功！");
    }

    public static void cleanUserChat(Context context, int userId, int dwSourceId) {
        String key = "chat_history_list" + userId;
        List<MessageHistory> list = null;
        // The same loading rules as saveMsgData apply: a missing or unparsable summary becomes an
        // empty list.
        if (ACache.get(context).getAsString(key) != null) {
            String data = ACache.get(context).getAsString(key);
            MessageHistoryList listAll = GsonUtil.gson2Bean(data, MessageHistoryList.class);
            if (listAll != null) {
                if (listAll.getList() != null) {
                    list = listAll.getList();
                } else {
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }
        } else {
            list = new ArrayList<>();
        }

        List<MessageHistory> listTemp = new ArrayList<>();
        for (MessageHistory messageHistory : list) {
            if (messageHistory.getUserId() != dwSourceId) {
                listTemp.add(messageHistory);
            }
        }

        MessageHistoryList listA = new MessageHistoryList();
        listA.setUserId(userId);
        listA.setList(listTemp);
        // The summary is written back even when nothing was removed, and it is restamped with
        // userId. The contact's history is then removed.
        ACache.get(context).put(key, GsonUtil.bean2gson(listA));
        cleanMessageList(context, userId, dwSourceId);
    }

    private static void cleanMessageList(Context context, int userId, int dwSourceId) {
        String key = "chat_user_history_" + dwSourceId;
        String data = ACache.get(context).getAsString(key);
        if (data != null) {
            UserMessageList chatList = GsonUtil.gson2Bean(data, UserMessageList.class);
            // The history is deleted only when it belongs to userId. A history owned by another
            // account under the same contact key is kept.
            if (chatList.getUserId() == userId) {
                ACache.get(context).remove(key);
            }
        }
    }

    public static UserInfo getUserInfo(Context context, AnyChatCoreSDK anyChatSDK) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);

        String key = "jdc_save_user_info_" + userId;
        String strMsg = ACache.get(context).getAsString(key);
        // Returns null when no profile is stored for the current user id. It does not query the
        // SDK; callers such as getUserTel fall back to it themselves.
        return StringUtils.isEmpty(strMsg) ? null : GsonUtil.gson2Bean(strMsg,
                UserInfo.class);
    }

    public static String getUserTel(Context context, AnyChatCoreSDK anyChatSDK) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        UserInfo userInfo = getUserInfo(context, anyChatSDK);
        // The stored profile wins. Only when none exists is the phone number read live from the
        // SDK.
        return userInfo != null ? userInfo.getTel() : anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_TEL);
    }

    public static void updateUserName(Context context, AnyChatCoreSDK anyChatSDK, String newName) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        String key = "jdc_save_user_info_" + userId;
        String strMsg = ACache.get(context).getAsString(key);
        String strFlag = SPUtils.getString(context, "jdc_system_login_frag", "");
        // An existing profile only has its name changed. Without one, a full profile is built from
        // the SDK, the login flag and the stored account name.
        if (!StringUtils.isEmpty(strMsg)) {
            UserInfo userInfo = GsonUtil.gson2Bean(strMsg, UserInfo.class);
            userInfo.setName(newName);
            ACache.get(context).put(key, GsonUtil.bean2gson(userInfo));
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.setChatid(String.valueOf(userId));
            userInfo.setId(strFlag);
            userInfo.setName(newName);
            userInfo.setUname(SPUtils.getString(context, "jdc_user_account", ""));
            userInfo.setTel(anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_TEL));
            ACache.get(context).put(key, GsonUtil.bean2gson(userInfo));
        }
    }

    public static void updateUserTel(Context context, AnyChatCoreSDK anyChatSDK, String tel) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        String key = "jdc_save_user_info_" + userId;
        String strMsg = ACache.get(context).getAsString(key);
        String strFlag = SPUtils.getString(context, "jdc_system_login_frag", "");
        // This mirrors updateUserName: the phone number is changed in place, or a new profile is
        // built with the SDK name.
        if (!StringUtils.isEmpty(strMsg)) {
            UserInfo userInfo = GsonUtil.gson2Bean(strMsg, UserInfo.class);
            userInfo.setTel(tel);
            ACache.get(context).put(key, GsonUtil.bean2gson(userInfo));
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.setChatid(String.valueOf(userId));
            userInfo.setId(strFlag);
            userInfo.setName(anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_NAME));
            userInfo.setUname(SPUtils.getString(context, "jdc_user_account", ""));
            userInfo.setTel(tel);
            ACache.get(context).put(key, GsonUtil.bean2gson(userInfo));
        }
    }

    public static String getUserName(Context context, AnyChatCoreSDK anyChatSDK) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        UserInfo userInfo = getUserInfo(context, anyChatSDK);
        // The stored profile name wins over the SDK name, including names set locally through
        // updateUserName.
        return userInfo != null ? userInfo.getName() : anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_NAME);
    }

    /**
     * Overwrites any stored profile with fresh SDK values, so earlier local edits of name or phone
     * number are replaced.
     */
    public static void saveUserInfo(Context context, AnyChatCoreSDK anyChatSDK) {
        int userId = SPUtils.getInt(context, "jdc_user_id", 0);
        String key = "jdc_save_user_info_" + userId;

        String strFlag = SPUtils.getString(context, "jdc_system_login_frag", "");
        UserInfo userInfo = new UserInfo();
        userInfo.setChatid(String.valueOf(userId));
        userInfo.setId(strFlag);
        userInfo.setName(anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_NAME));
        userInfo.setUname(SPUtils.getString(context, "jdc_user_account", ""));
        userInfo.setTel(anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_TEL));
        ACache.get(context).put(key, GsonUtil.bean2gson(userInfo));
    }

    public static void showNotification(Context context, String strText, int id, String name) {
        Log.i("MessageCache", "showNotification");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Auto-cancel removes the notification when it is tapped. The LED blinks blue, 100 ms on
        // and 100 ms off.
        Notification notification = new Notification(R.mipmap.logo,
                strText, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        // Nothing is posted when BussinessCenter.mContext is null, because the tap intent is built
        // from that context.
        if (BussinessCenter.mContext != null) {
            // 点击通知后要打开的activity
            Intent notificationIntent = new Intent(BussinessCenter.mContext,
                    ChatActivity.class);
            notificationIntent.putExtra("jdc_user_id", id);
            notificationIntent.putExtra("jdc_user_name", name);
            notificationIntent.addCategory("android.intent.category.LAUNCHER");
            // The contact id serves as both the request code and the notification id. Each contact
            // therefore has one notification, and FLAG_UPDATE_CURRENT refreshes its extras with
            // the latest message.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    BussinessCenter.mContext, id, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context,
                    context.getString(R.string.NEW_MESSAGE), strText,
                    contentIntent);
            notificationManager.notify(id, notification);
        }
    }

    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top running task is checked. The result is true when its top activity belongs
        // to another package, and false when this app is on top or no task is returned.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isForeground(Context context, String className) {
        // Returns false for a null context or an empty class name. Otherwise it compares the full
        // class name of the top activity of the top task.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
