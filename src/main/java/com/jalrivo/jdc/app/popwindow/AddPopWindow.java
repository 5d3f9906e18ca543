/*
 * Drop-down menu with two entries. Each entry closes the menu and opens a DialogGroupFactory
 * dialog built from the activity, SDK and out parameter given to the constructor. showPopupWindow
 * toggles the menu under an anchor view.
 */
package com.jalrivo.jdc.app.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.config.DialogGroupFactory;

/**
 * 通讯录的添加菜单：添加分组、查找好友
 */
public class AddPopWindow extends PopupWindow {

    public AddPopWindow(final Activity context, final AnyChatCoreSDK anyChatSDK,
                        final AnyChatOutParam outParam) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_add, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background drawable, together with outside touchable, lets a touch
        // outside the menu dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));

        // 添加分组
        view.findViewById(R.id.re_chatroom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the dialog opens, so the menu is not left showing after the dialog
                // goes away.
                dismiss();
                DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_GROUP_ADD, 0, context,
                        anyChatSDK, outParam).show();
            }
        });
        // 查找好友
        view.findViewById(R.id.re_addfriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_FIREND_FIND, 0, context,
                        anyChatSDK, outParam).show();
            }
        });
    }

    /**
     * 在添加按钮下方显示，已显示时关闭
     */
    public void showPopupWindow(View parent) {
        // Acts as a toggle: pressing the same anchor while the menu is open closes it instead of
        // showing it again.
        if (!isShowing()) {
            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }
}
