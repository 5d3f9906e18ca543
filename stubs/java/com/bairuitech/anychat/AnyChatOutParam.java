// Stand-in for the AnyChat SDK (no registry serves it): an int result handed back by a call.
package com.bairuitech.anychat;

public class AnyChatOutParam {
    private int intValue;

    public int GetIntValue() {
        return intValue;
    }

    void SetIntValue(int value) {
        intValue = value;
    }
}
