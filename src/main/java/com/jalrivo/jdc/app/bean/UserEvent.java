/*
 * Wraps an int event type that is set at construction and read back with getEventType; the four
 * constants name types 1 to 4, though any int is accepted.
 */
package com.jalrivo.jdc.app.bean;

public class UserEvent {

    public static final int TYPE_EVENT_MESSAGE = 1;
    public static final int TYPE_EVENT_MAIN = 2;
    public static final int TYPE_EVENT_SETTING = 3;
    public static final int TYPE_EVENT_MAIN_SET = 4;


    private int mEventType;

    public UserEvent(int event_type) {
        mEventType = event_type;
    }

    public int getEventType() {
        return mEventType;
    }
}
