/*
 * Plain data holder for one recent conversation: the peer's id, name and phone, the last message
 * text and its time, exposed through getters and setters with no checks.
 */
package com.jalrivo.jdc.app.bean;

/**
 * 最近会话：与某个用户的最后一条消息
 */
public class MessageHistory {
    /**
     * The user id is an int here, unlike the string ids in User and UserInfo.
     */
    private int userId;
    private String userName;
    private String userTel;
    private String lastMsg;
    private String lastData;// 最后消息时间

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getLastData() {
        return lastData;
    }

    public void setLastData(String lastData) {
        this.lastData = lastData;
    }
}
