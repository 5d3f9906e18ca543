// Stand-in for the AnyChat SDK (no registry serves it): video call callback.
// dwEventType 1 request, 2 reply, 3 start, 4 finish.
package com.bairuitech.anychat;

public interface AnyChatVideoCallEvent {
    void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags,
                                 int dwParam, String userStr);
}
