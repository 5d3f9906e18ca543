/*
 * Extends User, adding phone, group name, online flag and room number, each assigned through its
 * own setter.
 */
package com.jalrivo.jdc.app.bean;

/**
 * 用户（含电话、分组、在线状态和房间号）
 */
public class SimpleUser extends User {
    private String userPhone;
    private String groupName;
    /**
     * Stored as an int, not a boolean; any value the caller passes is kept.
     */
    private int isOnline;
    private int roomNumber;

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setRoomNumber(int roomNumber) {
        this.roomNumber = roomNumber;
    }
}
