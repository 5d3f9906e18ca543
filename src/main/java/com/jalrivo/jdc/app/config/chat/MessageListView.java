/*
 * Shows a list of strings, one per row, in the platform's single-line item layout; each
 * SetFileList call replaces the adapter with one over the given list.
 */
package com.jalrivo.jdc.app.config.chat;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 文件传送记录列表
 */
public class MessageListView extends ListView {

    public MessageListView(Context context) {
        super(context);
    }

    public void SetFileList(List<String> list) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, list));
    }
}
