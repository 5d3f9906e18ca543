/*
 * Sends the logged-in user's name, phone and password changes as encrypted ChatCmd messages
 * through TransBufferEx, in the same steps as GroupUtil. Each method reads the stored user id,
 * fetches the user's key, builds and serializes the command, encrypts it and sends it. An empty
 * key stops the method before sending. Name and phone changes are then copied into MessageCache; a
 * password change updates nothing locally.
 */
package com.jalrivo.jdc.app.common;

import android.content.Context;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.utils.T;

public class UserProUtil {
	/**
	 * Attribute keys of the commands; the password command carries both the old and the new value.
	 */
	private static final String USER_NAME = "name";
	private static final String USER_TEL = "tel";
	private static final String PSW_OLD = "old";
	private static final String PSW_NEW = "pwd";
	// 没有该用户自己的密钥时不发送命令
	private static final String NO_KEY = "未取得加密密钥，无法发送！";
	
	public static void updateName(Context context, String name, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(USER_NAME, name);
		cmd.setCode(AppConfig.USER_PRO_CHANGE_NAME);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
		// The cache is updated right after the send call, whatever TransBufferEx returns.
		MessageCache.updateUserName(context, anyChatSDK, name);
	}
	
	public static void updateTel(Context context, String tel, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		cmd.setAttr(USER_TEL, tel);
		cmd.setCode(AppConfig.USER_PRO_CHANGE_TEL);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
		MessageCache.updateUserTel(context, anyChatSDK, tel);
	}
	
	public static void updatePSW(Context context, String PSWOld, String PSWNew, AnyChatCoreSDK anyChatSDK, AnyChatOutParam outParam) {
		int userId = SPUtils.getInt(context, "jdc_user_id", 0);
		String encKey = anyChatSDK.GetUserInfo(userId, AppConfig.USER_INFO_ALGORITHM);
		
		ChatCmd cmd = new ChatCmd();
		// Both passwords go into the command before encryption, and nothing is written to the
		// local cache.
		cmd.setAttr(PSW_OLD, PSWOld);
		cmd.setAttr(PSW_NEW, PSWNew);
		cmd.setCode(AppConfig.USER_PRO_CHANGE_PSW);
		if (StringUtils.isEmpty(encKey)) {
			T.showShort(context, NO_KEY);
			return;
		}
		byte[] msg = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, encKey, "utf-8");
		anyChatSDK.TransBufferEx(0, msg, msg.length, 0, 0, 0, outParam);
	}
}
