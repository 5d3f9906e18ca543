/*
 * Plain holder for one user's record: a chat user id kept apart from the id field, plus name,
 * account and phone, all as strings through simple getters and setters.
 */
package com.jalrivo.jdc.app.bean;

/**
 * 用户信息
 */
public class UserInfo {
    private String chatid;// 聊天用户id
    /**
     * Separate from chatid; nothing here links or checks the two values.
     */
    private String id;
    private String name;// 姓名
    private String uname;// 帐号
    private String tel;// 电话

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
