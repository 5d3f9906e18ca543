/*
 * Base user holder with a string id and name, read and written through plain accessors; SimpleUser
 * extends it with contact and status fields.
 */
package com.jalrivo.jdc.app.bean;

/**
 * 用户
 */
public class User {
    private String userid;
    private String username;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
