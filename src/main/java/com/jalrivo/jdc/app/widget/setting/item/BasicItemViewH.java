/*
 * Setting row that inflates its layout into itself and keeps the icon, title and subtitle views.
 * setData copies a SettingData's icon and two texts into them, so it needs a non-null data object.
 */
package com.jalrivo.jdc.app.widget.setting.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.widget.setting.entity.SettingData;

/**
 * 普通设置条目：图标、标题、副标题和箭头
 */
public class BasicItemViewH extends FrameLayout {
    private ImageView icon;
    private TextView title;
    private TextView subTitle;

    public BasicItemViewH(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout's children here; this must come
        // before the findViewById calls below, or they would return null.
        LayoutInflater.from(context).inflate(R.layout.setting_view_basic_item_h, this);
        icon = (ImageView) findViewById(R.id.setting_view_basic_item_h_icon);
        title = (TextView) findViewById(R.id.setting_view_basic_item_h_title);
        subTitle = (TextView) findViewById(R.id.setting_view_basic_item_h_subtitle);
    }

    public void setData(SettingData data) {
        icon.setImageDrawable(data.getIcon());
        title.setText(data.getTitle());
        subTitle.setText(data.getSubTitle());
    }
}
