/*
 * Feeds a two-level expandable list in which each Task in taskList is a group row, and the list at
 * the same index in userItemList holds that group's UserItem child rows. Both lists are indexed by
 * group position, so they must have the same length and order. refresh swaps both lists and
 * redraws the view. Child rows reuse convertView through a ViewHolder kept as the view's tag,
 * while group rows are inflated anew on each call and tagged with their task id.
 */
package com.jalrivo.jdc.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.config.UserItem;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private List<List<UserItem>> userItemList = new ArrayList<List<UserItem>>();
	private List<Task> taskList = new ArrayList<Task>();

	public MyExpandableListAdapter(Context context, List<Task> taskList, List<List<UserItem>> userItemList) {
		mContext = context;
		this.taskList = taskList;
		this.userItemList = userItemList;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces both lists by reference and asks the list to redraw; pass them together so group i
	 * still lines up with child list i.
	 */
	public void refresh(List<Task> taskList, List<List<UserItem>> userItemList) {
		this.taskList = taskList;
		this.userItemList = userItemList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return userItemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return userItemList.get(groupPosition).size();
	}

	public View getGroupView() {
		// Inflated with a null root, so no parent layout params are applied; getGroupView calls
		// this for every group row.
		return mLayoutInflater.inflate(R.layout.fragment_adapter_group, null);
	}

	/**
	 * No-argument overload that getChildView uses only when there is no recycled view to reuse.
	 */
	public View getChildView() {
		return mLayoutInflater.inflate(R.layout.fragment_adapter_child, null);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		final UserItem userItem = userItemList.get(groupPosition).get(childPosition);
		ViewHolder viewHolder = null;
		//如果缓存为空则将View进行绑定
		if (view == null) {
			view = getChildView();
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_fragment_adapter_child_item);
			viewHolder.textNamePhone = (TextView) view.findViewById(R.id.tv_fragment_adapter_name_phone);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if(userItem != null){
			String userName = userItem.getUserName();
			String phone = userItem.getUserPhone();
			// The item's own image is set first but is then replaced by the online or offline icon
			// below, so a non-null item's row ends with one of those two icons.
			viewHolder.imageView.setImageResource(userItem.getUserImg());
			// Shows name and phone in brackets when the phone is non-empty; for example, name Ann
			// and phone 555 give Ann(555). Otherwise only the name is shown.
			viewHolder.textNamePhone.setText(StringUtils.isEmpty(phone) ? userName : userName + "("+phone+")");
			// Only status 1 counts as online; every other value, including 0, gets the gray
			// offline style.
			if(1 == userItem.getStatus()){
				//在线
				viewHolder.textNamePhone.setTextColor(Color.BLACK);
				viewHolder.imageView.setImageResource(R.mipmap.user_img_p);
			}else{
				//离线
				viewHolder.textNamePhone.setTextColor(Color.GRAY);
				viewHolder.imageView.setImageResource(R.mipmap.user_img_n);
			}
		}
		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return taskList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return taskList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids come from the task id rather than the position, which is what hasStableIds
		// reports.
		return taskList.get(groupPosition).getTaskId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Ignores convertView, so a fresh group layout is inflated each time.
		View view = getGroupView();
		TextView tvGroupName = (TextView) view.findViewById(R.id.tv_phone_group_name);
		final ImageView imgView = (ImageView)view.findViewById(R.id.iv_phone_group_click);
		// The arrow icon follows the expanded state passed in by the list.
		if (!isExpanded) {
			imgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.phone_close));
		} else {
			imgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.phone_open));
		}
		Task task = (Task) getGroup(groupPosition);
		tvGroupName.setText(task.getTaskName());
		// Stores the task id as a Long under the tag_group_id key, where
		// view.getTag(R.id.tag_group_id) can read it later.
		view.setTag(R.id.tag_group_id, Long.valueOf(task.getTaskId()));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Holds a child row's views so a recycled row skips findViewById.
	 */
	class ViewHolder{
		public ImageView imageView;
		public TextView textNamePhone;
	}

}
