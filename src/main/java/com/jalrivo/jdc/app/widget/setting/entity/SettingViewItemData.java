/*
 * Plain holder that pairs one setting's SettingData with the View showing it; both fields start
 * null and change only through the setters.
 */
package com.jalrivo.jdc.app.widget.setting.entity;

import android.view.View;

/**
 * 设置列表的一行：数据和显示它的条目视图
 */
public class SettingViewItemData {
    private SettingData data;
    private View itemView;

    public SettingData getData() {
        return data;
    }

    public void setData(SettingData data) {
        this.data = data;
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
}
