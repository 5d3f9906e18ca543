/*
 * Sends group and friend management commands over the AnyChat SDK and mirrors some of them in
 * MessageCache. Each public method reads the stored user id and fetches that user's key with
 * GetUserInfo. It then fills a ChatCmd with an AppConfig code and named attributes, serializes it
 * with GsonUtil, encrypts it with AES.encrypt3 and passes the bytes to TransBufferEx. When the key
 * is empty, the method passes NO_KEY to T.showShort and returns before sending or touching the
 * cache. Cache updates run only after the send call, and only in updateGroup, deleteGroup,
 * addFriend and delUser.
 */
package com.jalrivo.jdc.app.common;

import android.content.Context;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.bean.FriendItemsCache;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.bean.UserInfo;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.utils.T;

import java.util.ArrayList;
import java.util.List;

public class GroupUtil {
	
	/**
	 * Attribute keys shared by every command built in this class.
	 */
	private static final String NAME = "name";
	private static final String GROUPID = "groupId";
	private static final String USERID = "userId";
	// 没有该用户自己的密钥时不发送命令
	private static final String NO_KEY = "未取得加密密钥，无法发送！";
	
	public static void findGroup() {
		
	}
	
	public static void addGroup(Context context, String name, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		// The call gets 0 as its fallback when no id is stored; the same id selects whose key is
		// fetched and is passed to the encryption.
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(NAME, name);
		cmd.setCode(AppConfig.GROUP_ADD);
		// The command is built before this check, but nothing is sent unless GetUserInfo returned
		// a non-empty key.
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
	}
	
	public static void updateGroup(Context context, String name, int groupId, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(GROUPID, groupId);
		cmd.setAttr(NAME, name);
		cmd.setCode(AppConfig.GROUP_UPD);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
		// The local group is renamed right after the send call, whatever TransBufferEx returns.
		MessageCache.updateGroup(context, groupId, name);
	}
	
	public static void deleteGroup(Context context, int groupId, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		// Deletion is refused while the cached group still lists friends. A missing cache counts
		// as an empty group, so the command is then sent.
		if(getNumberFromGroup(context,groupId)!=0){
			T.showShort(context, "该分组尚有好友，请移除好友后删除！");
		}else {
			int userId = SPUtils.getInt(context, "jdc_user_id", 0);
			String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
			
			ChatCmd cmd = new ChatCmd();
			cmd.setAttr(GROUPID, groupId);
			cmd.setCode(AppConfig.GROUP_DEL);
			if (StringUtils.isEmpty(encKey)) {
				T.showShort(context, NO_KEY);
				return;
			}
			byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
			anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
			MessageCache.delGroup(context, groupId);
		}
	}
	
	/**
	 * Finds the position of groupId in the cached friendGroups list and returns the size of the
	 * friend list at the same position in getFriendItems, so the two lists must stay
	 * index-aligned. If several groups share the id, the last one wins. Example: group ids [5, 8]
	 * with groupId 8 give seq 1, and the result is getFriendItems().get(1).size(). An unknown id
	 * or no cache gives 0.
	 */
	private static int getNumberFromGroup(Context context,int groupId) {
		int num = 0;
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		FriendItemsCache friendItemsCache = MessageCache.getFragmentMain(context, userId);
		List<Task> groups = friendItemsCache != null ? friendItemsCache.getFriendGroups() : new ArrayList<Task>();
		// MAX_VALUE marks "not found", since no list index can reach it.
		int seq = Integer.MAX_VALUE;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getTaskId() == groupId) {
                seq = i;
            }
        }
		if(seq!=Integer.MAX_VALUE){
			num = friendItemsCache.getFriendItems().get(seq).size();
		}
		return num;
	}

	public static void findFriend(Context context, String name, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(NAME, name);
		cmd.setCode(AppConfig.USER_FIND);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
	}
	
	public static void addFriend(Context context, UserInfo userInfo, int groupId, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(GROUPID, groupId);
		// The friend is sent by the chat id taken from UserInfo.
		cmd.setAttr(USERID, userInfo.getChatid());
		cmd.setCode(AppConfig.USER_ADD_TO_GROUP);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
		MessageCache.addUserToGroup (context, userInfo, groupId, anyChatSDK);
	}
    
    public static void changeGroup(Context context, int user, int anotherGroup, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
    	int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(GROUPID, anotherGroup);
		cmd.setAttr(USERID, user);
		// Only the move command is sent; the local cache is not changed here.
		cmd.setCode(AppConfig.USER_MOV_TO_GROUP);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
    }
    
    /**
     * 将该用户移到分组 -1，并从本地缓存中移除
     */
    public static void delUser(Context context, int user, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
    	int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(GROUPID, -1);
		cmd.setAttr(USERID, user);
		cmd.setCode(AppConfig.USER_DEL);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
		// The user is dropped from the local cache after the send call, whatever TransBufferEx
		// returns.
		MessageCache.delUser (context, user);
    }
    
    public static void deleteFriend (){
		
	}
    
}
