/*
 * Holds a video session's id, peer user id and own user id, set once by the constructor, which is
 * the only code that touches them.
 */
package com.jalrivo.jdc.app.config;

/**
 * 视频会话信息
 */
public class SessionItem {
    private int sessionId;
    private int peerUserId;
    private int selfUserId;

    public SessionItem(int sessionId, int peerUserId, int selfUserId) {
        this.sessionId = sessionId;
        this.peerUserId = peerUserId;
        this.selfUserId = selfUserId;
    }
}
