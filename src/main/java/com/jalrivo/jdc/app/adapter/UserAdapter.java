/*
 * Renders a flat list of UserItem rows, one per element of the list given to the constructor,
 * which the adapter keeps by reference. Each row shows an avatar, a name, an online or offline
 * label, a fixed position text and a BadgeView message counter. Rows are reused through a
 * ViewHolder tag. The row whose user id equals BussinessCenter.selfUserId gets its own background
 * and a hidden badge.
 */
package com.jalrivo.jdc.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.config.UserItem;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.widget.BadgeView;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<UserItem> mUserDatas;
	
	public UserAdapter(Context context, ArrayList<UserItem> userItems) {
		
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserDatas = userItems;
	}

	@Override
	public int getCount() {
		return mUserDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every position; getView reads rows straight
		// from mUserDatas.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserItem userItem = mUserDatas.get(position);
		ViewHolder viewHolder = null;
		//如果缓存为空则将View进行绑定
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.user_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_userimage);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.txt_username);
			viewHolder.textAddress = (TextView) convertView.findViewById(R.id.txt_user_ipaddress);
			viewHolder.position = (TextView) convertView.findViewById(R.id.txt_current_position);
			// The badge is created once per inflated row and attached to the msg view; recycled
			// rows reach it again through the holder.
			viewHolder.msgCount = new BadgeView(mContext);
			viewHolder.msgCount.setTargetView(convertView.findViewById(R.id.msg));
			viewHolder.msgCount.setBadgeGravity(Gravity.CENTER);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(userItem != null){
			int userId = userItem.getUserId();
			int selfUserId = BussinessCenter.selfUserId;
			// The self row gets a distinct background and has its badge hidden; every other row
			// gets the clickable background.
			if(userId == selfUserId){
				convertView.setBackgroundResource(R.drawable.user_self_bg);
				viewHolder.msgCount.setVisibility(View.GONE);
			}else{
				convertView.setBackgroundResource(R.drawable.com_btn_click);
			}
			viewHolder.imageView.setImageResource(userItem.getUserImg());
			// The badge count is set from the item's message count on every row, including the
			// self row.
			viewHolder.msgCount.setBadgeCount(userItem.getMsgCount());
			viewHolder.textName.setText(userItem.getUserName());
			// Status 0 shows offline and any other value shows online, whereas the expandable
			// adapter treats only status 1 as online.
			String address = userItem.getStatus() == 0 ? "离线" : "在线" ;
			viewHolder.textAddress.setText(address);
			// Every row shows the same fixed position text.
			viewHolder.position.setText("示例街1号");
		}
		return convertView;
	}
	
	class ViewHolder{
		public ImageView imageView;
		public TextView textName,textAddress,position;
		private BadgeView msgCount;
	}
}
