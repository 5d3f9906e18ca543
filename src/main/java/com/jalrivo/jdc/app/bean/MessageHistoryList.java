/*
 * Pairs a user id with that user's list of MessageHistory entries; the list is kept as passed and
 * stays null until set.
 */
package com.jalrivo.jdc.app.bean;

import java.util.List;

/**
 * 登录用户的最近会话列表
 */
public class MessageHistoryList {
    private int userId;
    private List<MessageHistory> list;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<MessageHistory> getList() {
        return list;
    }

    public void setList(List<MessageHistory> list) {
        this.list = list;
    }
}
