/*
 * Setting row with an icon, a title and a Switch, inflated into this FrameLayout at construction.
 * setData copies the icon, the title and the checked state from a SettingData. The listener given
 * to setOnCheckedChangeListener is attached directly to the Switch, so both toggle() and a
 * setChecked call from setData report to it like a tap would.
 */
package com.jalrivo.jdc.app.widget.setting.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.widget.setting.entity.SettingData;

/**
 * 开关设置条目：图标、标题和开关
 */
public class SwitchItemView extends FrameLayout {
    private ImageView icon;
    private TextView title;
    private Switch switchBtn;

    public SwitchItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_view_switch_item, this);
        icon = (ImageView) findViewById(R.id.setting_view_switch_item_icon);
        title = (TextView) findViewById(R.id.setting_view_switch_item_title);
        switchBtn = (Switch) findViewById(R.id.setting_view_switch_item_switch);
    }

    /**
     * 开关的初始状态取自数据，应在设置监听之前调用
     */
    public void setData(SettingData data) {
        icon.setImageDrawable(data.getIcon());
        title.setText(data.getTitle());
        // setChecked already notifies any attached listener, so a listener set before this call
        // would hear the initial state as if the user had changed it.
        switchBtn.setChecked(data.isChecked());
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchBtn.setOnCheckedChangeListener(listener);
    }

    public void toggle() {
        // Changes the state from code and still passes through the Switch's listener.
        switchBtn.toggle();
    }
}
