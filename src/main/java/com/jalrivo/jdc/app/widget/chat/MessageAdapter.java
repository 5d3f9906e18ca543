/*
 * Adapts a list of Message objects to chat rows with two view types, outgoing and incoming, so
 * recycled rows always match their layout. getData exposes a live view of the same list, and
 * adding through it refreshes the ListView.
 */
package com.jalrivo.jdc.app.widget.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.common.DateUtil;

import java.util.AbstractList;
import java.util.List;

/**
 * 聊天记录列表：自己发的用 chat_msg_right，收到的用 chat_msg_left
 */
public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied: changes to the caller's list appear on the next refresh.
     */
    private List<Message> mData;

    public MessageAdapter(Context context, List<Message> data) {
        mContext = context;
        mData = data;
    }

    /**
     * 返回消息列表；向其中添加消息会刷新列表
     */
    public List<Message> getData() {
        // Returns a new wrapper on each call over the same mData. add(message) appends through
        // add(size(), message), while set and remove throw UnsupportedOperationException, as
        // AbstractList does by default.
        return new AbstractList<Message>() {
            @Override
            public Message get(int index) {
                return mData.get(index);
            }

            @Override
            public int size() {
                return mData.size();
            }

            @Override
            public void add(int index, Message message) {
                mData.add(index, message);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, or a recycled view could
        // carry the wrong layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getIsSend() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = mData.get(position);
        // Inflation depends only on isSend, which the view type also encodes, so a recycled
        // convertView already has the matching layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(message.getIsSend()
                    ? R.layout.chat_msg_right : R.layout.chat_msg_left, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_username)).setText(message.getFromUserName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                DateUtil.date2Str(message.getTime(), DateUtil.DATE_SECOND_FMT));
        TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        content.setText(message.getContent());
        // 文件消息前显示文件图标
        content.setCompoundDrawablesWithIntrinsicBounds(
                message.getType().intValue() == 2 ? R.mipmap.ex_doc : 0, 0, 0, 0);
        // Stores the row's message under tag_message_id so code holding the view can read it back.
        convertView.setTag(R.id.tag_message_id, message);
        return convertView;
    }
}
