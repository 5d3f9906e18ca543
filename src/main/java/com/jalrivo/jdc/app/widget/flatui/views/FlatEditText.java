/*
 * EditText subclass that adds nothing beyond the code and XML constructors; all input behaviour
 * comes from the platform EditText.
 */
package com.jalrivo.jdc.app.widget.flatui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 扁平风格输入框
 */
public class FlatEditText extends EditText {

    public FlatEditText(Context context) {
        super(context);
    }

    public FlatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
