/*
 * Pairs a user id with a list of chat Message objects from the chat widget package; both are kept
 * exactly as set and the list stays null until set.
 */
package com.jalrivo.jdc.app.bean;

import com.jalrivo.jdc.app.widget.chat.Message;

import java.util.List;

/**
 * 与某个用户的聊天记录
 */
public class UserMessageList {
    private int userId;// 登录用户id
    private List<Message> list;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<Message> getList() {
        return list;
    }

    public void setList(List<Message> list) {
        this.list = list;
    }
}
