/*
 * Chat message value filled in a single constructor call, with no setters. MessageAdapter reads
 * the sender name, time, content, type and isSend flag to choose a layout and render a row.
 */
package com.jalrivo.jdc.app.widget.chat;

import java.util.Date;

/**
 * 一条聊天消息，以 JSON 保存在聊天记录中
 */
public class Message {
    private Integer type;           // 0 文字，2 文件
    private Integer state;
    private String fromUserName;
    private int fromUserId;
    private String fromUserAvatar;  // 文件消息时为文件路径
    private String toUserName;
    private int toUserId;
    private String toUserAvatar;
    private String content;         // 文件消息时为文件名
    private boolean isSend;         // 自己发出的消息
    private boolean sendSucces;
    private Date time;

    /**
     * Arguments are stored as given with no checks; for a file message, pass the path as
     * fromUserAvatar and the file name as content.
     */
    public Message(Integer type, Integer state, String fromUserName, int fromUserId,
                   String fromUserAvatar, String toUserName, int toUserId, String toUserAvatar,
                   String content, boolean isSend, boolean sendSucces, Date time) {
        this.type = type;
        this.state = state;
        this.fromUserName = fromUserName;
        this.fromUserId = fromUserId;
        this.fromUserAvatar = fromUserAvatar;
        this.toUserName = toUserName;
        this.toUserId = toUserId;
        this.toUserAvatar = toUserAvatar;
        this.content = content;
        this.isSend = isSend;
        this.sendSucces = sendSucces;
        this.time = time;
    }

    /**
     * Boxed and possibly null; MessageAdapter unboxes it with intValue, so messages shown there
     * need a non-null type.
     */
    public Integer getType() {
        return type;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public String getToUserName() {
        return toUserName;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getContent() {
        return content;
    }

    /**
     * true sends the row to the right-hand layout and view type 1; false sends it to the left-hand
     * layout and type 0.
     */
    public boolean getIsSend() {
        return isSend;
    }

    public Date getTime() {
        return time;
    }
}
