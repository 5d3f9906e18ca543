/*
 * Button subclass with only the code and XML constructors, so it behaves exactly like a platform
 * Button.
 */
package com.jalrivo.jdc.app.widget.flatui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 扁平风格按钮
 */
public class FlatButton extends Button {

    public FlatButton(Context context) {
        super(context);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
