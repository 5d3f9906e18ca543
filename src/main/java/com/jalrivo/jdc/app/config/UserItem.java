/*
 * Plain holder for one friend-list entry: id, name, status flag, message count, address, identity
 * text, image number, phone and group id, each with a getter and setter and no checks.
 */
package com.jalrivo.jdc.app.config;

/**
 * 好友列表中的用户信息（以 JSON 形式缓存）
 */
public class UserItem {
    private int userId;
    private String userName;
    /**
     * Only 0 and 1 are described; the setter accepts any int.
     */
    private int status;// 0:离线 1:在线
    /**
     * Starts at 0 for a new object and changes only through setMsgCount.
     */
    private int msgCount;
    private String ip;
    private String userIdenty;
    private int userImg;
    private String userPhone;
    /**
     * An int id, matching the int id kept in Task.
     */
    private int groupId;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserIdenty() {
        return userIdenty;
    }

    public void setUserIdenty(String userIdenty) {
        this.userIdenty = userIdenty;
    }

    public int getUserImg() {
        return userImg;
    }

    public void setUserImg(int userImg) {
        this.userImg = userImg;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
