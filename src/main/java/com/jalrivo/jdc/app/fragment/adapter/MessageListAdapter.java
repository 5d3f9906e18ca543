package com.jalrivo.jdc.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.bean.MessageHistory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *	MessageHistory的Apdater
 */
public class MessageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageHistory> listItem;
    private LayoutInflater mLayoutInflater;

    public MessageListAdapter(Context context,List<MessageHistory> listItem){
        this.mContext = context;
        this.listItem = listItem;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long  getItemId(int position) {
        return listItem.get(position).getUserId();
    }

    /**
     * 执行更新数据
     * @param list 要更新的最新的消息列表
     */
    public void refresh(List<MessageHistory> list){
        this.listItem = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHistory messageHistory = listItem.get(position);
        ViewHold viewHold = new ViewHold();
        if(convertView == null){
            convertView =  mLayoutInflater.inflate(R.layout.fragment_message_item,null);
            viewHold.userImg = (ImageView) convertView.findViewById(R.id.img_message_img);
            viewHold.userName = (TextView) convertView.findViewById(R.id.tv_message_name);
            viewHold.lastDate = (TextView) convertView.findViewById(R.id.tv_message_data);
            viewHold.laseMsg = (TextView) convertView.findViewById(R.id.tv_message_msg);
            convertView.setTag(viewHold);
        }else{
            viewHold = (ViewHold) convertView.getTag();
        }
        if(messageHistory!=null){
            viewHold.userImg.setImageResource(0);
            if(messageHistory.getUserName()!=null && messageHistory.getUserTel()!=null){
                viewHold.userName.setText(messageHistory.getUserName()+"("+messageHistory.getUserTel()+")");
            }
            if(messageHistory.getLastData()!=null){
                String[] t = messageHistory.getLastData().split(" ");
                if(inSameDay(new Date(),messageHistory.getLastData())){
                    viewHold.lastDate.setText("今天"+" "+t[3]);
                }else{
                    viewHold.lastDate.setText(t[1]+"-"+t[2]+" "+t[3]);
                }
            }
            if(messageHistory.getLastMsg()!=null){
                viewHold.laseMsg.setText(messageHistory.getLastMsg());
            }
        }
        return convertView;
    }

    private class ViewHold{
        private ImageView userImg;
        private TextView userName;
        private TextView lastDate;
        private TextView laseMsg;
    }

    /**
     *
     * @param date1 当前的时间
     * @param Date2 某个时间
     * @return 返回这两个时间是否是一个天里(年月日都一致)
     */
    public static boolean inSameDay(Date date1,String Date2){
        Calendar pre = Calendar.getInstance();
        pre.setTime(date1);
        int yearPre = pre.get(Calendar.YEAR);
        int monthPre = pre.get(Calendar.MONTH)+1;
        int dayPre = pre.get(Calendar.DAY_OF_MONTH);
        String[] t = Date2.split(" ");
        int yearNow = Integer.valueOf(t[0]);
        int monthNow = Integer.valueOf(t[1]);
        int dayNow = Integer.valueOf(t[2]);
        if(yearPre == yearNow && monthPre == monthNow && dayPre == dayNow)
            return true;
        return false;
    }
}
