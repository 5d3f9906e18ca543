package com.jalrivo.jdc.app;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.common.AES;
import com.jalrivo.jdc.app.common.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/** Another client on the stand-in server, as another user's app would be; records what reaches it. */
class Peer implements AnyChatBaseEvent, AnyChatTransDataEvent, AnyChatTextMsgEvent, AnyChatVideoCallEvent {
    /**
     * Its own instance rather than getInstance, so the app under test keeps a separate link and
     * close releases only this one.
     */
    final AnyChatCoreSDK sdk = new AnyChatCoreSDK();
    /**
     * Entries have fixed forms such as "enter 1000" or "video 1 1001 0", and tests match them as
     * exact strings or by prefix.
     */
    final List<String> events = new ArrayList<>();
    final List<ChatCmd> commands = new ArrayList<>();
    /**
     * Stays -1 until a login callback with error code 0 arrives, and the constructor waits on that
     * change.
     */
    int userId = -1;
    private String key;

    Peer(int port, String account, String password) {
        sdk.SetBaseEvent(this);
        sdk.SetTransDataEvent(this);
        sdk.SetTextMessageEvent(this);
        sdk.SetVideoCallEvent(this);
        sdk.Connect("127.0.0.1", port);
        sdk.Login(account, password);
        AppTestBase.waitUntil(() -> userId != -1);
        // Needs userId, so it runs only after the login wait. The same key later encrypts what
        // send sends and decrypts received buffers.
        key = sdk.GetUserInfo(userId, 9);
        sdk.EnterRoom(1000, "");
        AppTestBase.waitUntil(() -> events.contains("enter 1000"));
    }

    /** Sends a business command to the server, encrypted as the app does. */
    void send(ChatCmd cmd) {
        byte[] bytes = AES.encrypt3(GsonUtil.bean2gson(cmd), userId, key, "utf-8");
        sdk.TransBufferEx(0, bytes, bytes.length, 0, 0, 0, new AnyChatOutParam());
    }

    /**
     * Scans from the newest entry back, so with codes A, B, A it returns the third command.
     * Returns null when none matches, and code must not be null.
     */
    ChatCmd lastCommand(String code) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (code.equals(commands.get(i).getCode())) {
                return commands.get(i);
            }
        }
        return null;
    }

    void close() {
        sdk.Release();
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        events.add("connect " + bSuccess);
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // A failed login records only its error code, so userId stays -1 and the constructor's
        // wait does not end on it.
        if (dwErrorCode == 0) {
            userId = dwUserId;
        }
        events.add("login " + dwErrorCode);
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        events.add("enter " + dwRoomId);
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        events.add("room " + dwUserId + " " + bEnter);
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        events.add("closed");
    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength,
                                   int wParam, int lParam, int dwTaskId) {
        events.add("file " + dwUserid + " " + FileName + " " + TempFilePath);
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wparam, int lparam, int taskid) {
        // Buffers that do not decrypt with this peer's id and key give null and are left out of
        // commands.
        String text = AES.decrypt3(lpBuf, userId, key, "utf-8");
        if (text != null) {
            commands.add(GsonUtil.gson2Bean(text, ChatCmd.class));
        }
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
        events.add("text " + dwFromUserid + " " + message);
    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags,
                                        int dwParam, String userStr) {
        events.add("video " + dwEventType + " " + dwUserId + " " + dwErrorCode);
    }
}
