/*
 * Lists the user's recent conversations from MessageCache, one row per partner with the last
 * message and time, and opens ChatActivity on tap. Each row is a SlideView that can be swiped open
 * to reveal a delete area, and only one row stays open at a time. getData rebuilds the rows from
 * the cache and installs a new adapter. It runs on resume, on hidden changes, on each
 * TYPE_EVENT_MESSAGE UserEvent and after a delete. listItem and mMessageItems are built in the
 * same order, so one position indexes both.
 */
package com.jalrivo.jdc.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.bean.MessageHistory;
import com.jalrivo.jdc.app.bean.MessageHistoryList;
import com.jalrivo.jdc.app.bean.UserEvent;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.ui.ChatActivity;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.widget.view.ListViewCompat;
import com.jalrivo.jdc.app.widget.view.SlideView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentMessage extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, SlideView.OnSlideListener
{
	private ListViewCompat listView;
	private TextView emptyView;
	private List<MessageItem> mMessageItems;
	/**
	 * The row currently swiped open, collapsed when another row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private List<MessageHistory> listItem;
	private MessageHistoryList historyList;
	protected final int LOCALVIDEOAUTOROTATION = 1;
	Logger logger = Logger.getLogger("FragmentMessage");
	private int userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// These views are looked up through the activity, so their layout must already be attached
		// when this runs.
		listView = (ListViewCompat) getActivity().findViewById(
				R.id.list_fragment_message);
		emptyView = (TextView) getActivity().findViewById(R.id.tv_message_null);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		EventBus.getDefault().register(this);
		// Read after super.onAttach, so getActivity is already set; 0 when no id is stored.
		userId = SPUtils.getInt(getActivity(), "jdc_user_id", 0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getData();
	}

	public void onEventMainThread(UserEvent event)
	{
		switch (event.getEventType())
		{
		case UserEvent.TYPE_EVENT_MESSAGE:
			getData();
			break;

		default:
			break;
		}
	}

	private void getData()
	{
		initMsg();
		if (mMessageItems.size() > 0)
		{
			emptyView.setVisibility(View.GONE);
			// Each reload sets a new adapter over the freshly built list instead of notifying the
			// old one.
			listView.setAdapter(new SlideAdapter());
			listView.setOnItemClickListener(this);
		} else
		{
			emptyView.setVisibility(View.VISIBLE);
			listView.setEmptyView(emptyView);
		}
	}

	private void initMsg()
	{
		historyList = MessageCache.getMsgData(getActivity(), userId);
		// A new list on every call, so a reload never appends to earlier rows.
		mMessageItems = new ArrayList<MessageItem>();
		if (historyList != null)
		{
			listItem = historyList.getList();
			if (listItem != null && listItem.size() > 0)
			{
				for (MessageHistory m : listItem)
				{
					MessageItem item = new MessageItem();
					item.id = m.getUserId();
					item.msg = m.getLastMsg();
					// The title is the name alone when the phone is empty, otherwise the name with
					// the phone in brackets: name A and phone 100 give A(100).
					item.title = StringUtils.isEmpty(m.getUserTel()) ? m
							.getUserName() : m.getUserName() + "("
							+ m.getUserTel() + ")";
					item.time = m.getLastData();
					mMessageItems.add(item);
				}
			}
		} else
		{
			// With no cached history, listItem becomes an empty list, so later position lookups do
			// not hit null.
			listItem = new ArrayList<MessageHistory>();
		}
	}

	/**
	 * Row model built from one MessageHistory; slideView holds the row view last bound to it.
	 */
	public class MessageItem
	{
		public int id;
		public int iconRes;
		public String title;
		public String msg;
		public String time;
		public SlideView slideView;
	}

	private class SlideAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		SlideAdapter()
		{
			super();
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount()
		{
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The cast holds because getView only ever returns SlideView instances.
			SlideView slideView = (SlideView) convertView;
			MessageItem item = mMessageItems.get(position);
			ViewHolder holder;
			if (slideView == null)
			{
				View itemView = mInflater.inflate(
						R.layout.fragment_message_item, null);
				slideView = new SlideView(getActivity());
				slideView.setContentView(itemView);
				// Storing the holder as the view's tag lets a recycled row skip the findViewById
				// calls.
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(FragmentMessage.this);
				slideView.setTag(holder);
				slideView.setTag(R.id.tag_message_id, item.id);
			} else
			{
				holder = (ViewHolder) slideView.getTag();
			}
			item.slideView = slideView;
			// A recycled row may have been left swiped open, so every bound row is collapsed.
			item.slideView.shrink();
			holder.title.setText(item.title);
			holder.msg.setText(item.msg);
			if (item.time != null)
			{
				// time is space-separated: fields 0 to 2 are year, month and day, and field 3 is
				// shown as the time of day. Same-day entries show "today" plus field 3; others
				// show month and day plus field 3.
				String[] t = item.time.split(" ");
				if (inSameDay(new Date(), item.time))
					holder.time.setText("今天" + t[3]);
				else
					holder.time.setText(t[1] + "月" + t[2] + "日 " + t[3]);
			}
			holder.deleteHolder.setOnClickListener(FragmentMessage.this);
			return slideView;
		}

		/**
		 * Compares d1's year, month and day in the default time zone with the first three fields
		 * of d2. A non-numeric field makes Integer.valueOf throw NumberFormatException.
		 */
		public boolean inSameDay(Date d1, String d2)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(d1);
			int d1Year = cal.get(Calendar.YEAR);
			int d1Month = cal.get(Calendar.MONTH) + 1;// Calendar 的月份从零开始
			int d1Day = cal.get(Calendar.DAY_OF_MONTH);

			String[] t = d2.split(" ");
			int d2Year = Integer.valueOf(t[0]);
			int d2Month = Integer.valueOf(t[1]);
			int d2Day = Integer.valueOf(t[2]);

			return d1Year == d2Year && d1Month == d2Month && d1Day == d2Day;
		}
	}

	/**
	 * Holds the row's child views, found once when the row is created.
	 */
	private static class ViewHolder
	{
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public ViewGroup deleteHolder;

		ViewHolder(View view)
		{
			icon = (ImageView) view.findViewById(R.id.img_message_img);
			title = (TextView) view.findViewById(R.id.tv_message_name);
			msg = (TextView) view.findViewById(R.id.tv_message_msg);
			time = (TextView) view.findViewById(R.id.tv_message_data);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	@Override
	public void onSlide(View view, int status)
	{
		// Collapses the previously opened row when a different row reports a slide, so at most one
		// stays open.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view)
		{
			mLastSlideViewWithStatusOn.shrink();
		}

		// Only an opening slide is remembered as the open row.
		if (status == SlideView.OnSlideListener.SLIDE_STATUS_ON)
		{
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.holder)
		{
			logger.e("onClick v=" + v);
			// Maps the tapped delete area back to its row position; INVALID_POSITION means the
			// view is no longer in the list.
			int position = listView.getPositionForView(v);
			if (position != AdapterView.INVALID_POSITION)
			{
				mMessageItems.remove(position);
				// listItem has not been trimmed, so this position still gives the removed
				// conversation's user id. getData then reloads both lists from the cache.
				int id = listItem.get(position).getUserId();
				MessageCache.delUserMsgList(getActivity(), id);
				getData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		logger.e("onItemClick position=" + position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// Reading from listItem works because mMessageItems was built from it in the same order.
		intent.putExtra("jdc_user_id", listItem.get(position)
				.getUserId());
		intent.putExtra("jdc_user_name", listItem.get(position)
				.getUserName());
		getActivity().startActivity(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		logger.e("message boolean : " + hidden);
		// Reloads whenever the fragment is hidden or shown again.
		getData();
	}
}
