/*
 * Pairs each response outcome with Chinese display text and an integer code, from -1 for not
 * logged in up to 11, rising by one in declaration order.
 */
package com.jalrivo.jdc.app.config;

/**
 * 返回的code码INFO值
 */
public enum MsgEnum {
    /**
     * The only negative code; a successful login is 0.
     */
    UNLOGIN_ERROR("用户未登录", -1),
    LOGIN_SUCCESS("用户登录成功", 0),
    USERNAME_OR_PASSWORD_ERROR("用户名或密码错误", 1),
    OTHER_ERROR("其他错误", 2),
    NEW_ADD("新增", 3),
    NEW_ADD_SUCCESS("新增成功", 4),
    EDIT("修改", 5),
    EDIT_SUCCESS("修改成功", 6),
    DEL("删除", 7),
    DEL_SUCCESS("删除成功", 8),
    EDIT_PASSWORD("修改密码", 9),
    EDIT_PASSWORD_SUCCESS("修改密码成功", 10),
    DEVICE_UNAUTHORIZATION("设备未授权", 11);
    // 成员变量
    private String info;
    private int code;

    // 构造方法
    private MsgEnum(String info, int code) {
        this.info = info;
        this.code = code;
    }

    // 普通方法
    public String getInfo() {
        return this.info;
    }
    public int getCode(){
        return this.code;
    }
}
