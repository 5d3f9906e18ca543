/*
 * Holds one settings row. The constructor chosen decides whether it is a switch row or a text row,
 * and the fields it does not set keep Java defaults.
 */
package com.jalrivo.jdc.app.widget.setting.entity;

import android.graphics.drawable.Drawable;

/**
 * 设置条目的数据：标题、副标题或开关状态、图标和保存用的 key
 */
public class SettingData {
    private String title;
    private String subTitle;
    private boolean checked;
    private Drawable icon;
    private String key;

    /**
     * 开关条目
     */
    public SettingData(String title, boolean checked, Drawable icon, String key) {
        // subTitle stays null for a switch row.
        this.title = title;
        this.checked = checked;
        this.icon = icon;
        this.key = key;
    }

    /**
     * 普通条目
     */
    public SettingData(String title, String subTitle, Drawable icon, String key) {
        // checked stays false for a text row.
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        // Returns only the title, so adapters that display items through toString show the row
        // title.
        return title;
    }
}
