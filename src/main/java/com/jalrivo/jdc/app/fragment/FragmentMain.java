/*
 * Shows the user's friend groups in an ExpandableListView. The groups come from a per-user
 * MessageCache entry, or, while the jdc_is_user_login_same preference is true, from the AnyChat
 * SDK, after which they are cached. friendGroups and friendItems are parallel lists: entry i of
 * friendItems holds the members of group i. The list reloads on every resume and on each
 * TYPE_EVENT_MAIN UserEvent from EventBus. EventBus registration starts in onAttach and ends in
 * onDestroy, which also leaves the room, logs out and releases the SDK.
 */
package com.jalrivo.jdc.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.adapter.MyExpandableListAdapter;
import com.jalrivo.jdc.app.bean.FriendItemsCache;
import com.jalrivo.jdc.app.bean.Task;
import com.jalrivo.jdc.app.bean.UserEvent;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.MessageCache;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.config.DialogGroupFactory;
import com.jalrivo.jdc.app.config.UserItem;
import com.jalrivo.jdc.app.config.video.BussinessCenter;
import com.jalrivo.jdc.app.ui.ChatActivity;
import com.jalrivo.jdc.app.utils.SPUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentMain extends Fragment implements ExpandableListView.OnChildClickListener,
		View.OnClickListener
{
	private static final Logger logger = Logger.getLogger("FragmentMain");
	protected final int LOCALVIDEOAUTOROTATION = 1;
	private ExpandableListView mGridUsers;
	/**
	 * Members per group, index-aligned with friendGroups; replaced wholesale when the cached lists
	 * are used.
	 */
	List<List<UserItem>> friendItems = new ArrayList<List<UserItem>>();
	/**
	 * Friend ids appended by updateUserList and cleared with the other lists.
	 */
	ArrayList<Integer> friendIds = new ArrayList<Integer>();
	ArrayList<Task> friendGroups = new ArrayList<Task>();

	private Dialog dialog;
	private Context context;
	private int userId;
	protected AnyChatCoreSDK anyChatSDK;
	AnyChatOutParam outParam;
	private TextView emptyView;
	private MyExpandableListAdapter mUserAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		findView();

		// Falls back to 0 when no id is stored; this id keys every cache read and write here.
		userId = SPUtils.getInt(getActivity(), "jdc_user_id", 0);
		// Uses the SDK and out-param held by MainFragmentActivity, so updateUserInfo and
		// realseData act on that shared session.
		anyChatSDK = MainFragmentActivity.getSDK();
		outParam = MainFragmentActivity.getOutParam();

		initView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Points BussinessCenter's static context at the current activity on each resume.
		BussinessCenter.mContext = getActivity();
		updateUserInfo();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		EventBus.getDefault().register(this);
		context = activity;
	}

	// EventBus 只会调用 public 的 onEvent 方法
	public void onEventMainThread(UserEvent event)
	{
		// Only TYPE_EVENT_MAIN triggers a reload; other event types are ignored.
		switch (event.getEventType())
		{
		case UserEvent.TYPE_EVENT_MAIN:
			updateUserInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering before teardown keeps events from triggering a reload once the SDK has
		// been released.
		EventBus.getDefault().unregister(this);
		realseData();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	private void initConnection()
	{// 连接到网络
		logger.i("连接到服务器......");
		// Connects to the stored host and port, using built-in defaults when they are missing.
		// Then it logs in with the stored credentials (empty when missing) and enters
		// AppConfig.DEFAULT_ROOM, in that order.
		anyChatSDK.Connect(
				SPUtils.getString(context, "jdc_system_ip",
						"192.168.57.83"),
				SPUtils.getInt(context, "jdc_system_port", 8906));
		anyChatSDK.Login(
				SPUtils.getString(context, "jdc_user_name", ""),
				SPUtils.getString(context, "jdc_user_password", ""));
		anyChatSDK.EnterRoom(AppConfig.DEFAULT_ROOM, null);
	}

	private void realseData()
	{
		logger.i("销毁数据中......");
		friendIds.clear();
		friendItems.clear();
		// Leaves the room, then logs out, then releases the SDK: the reverse of connect, login and
		// enter room.
		anyChatSDK.LeaveRoom(AppConfig.DEFAULT_ROOM);
		anyChatSDK.Logout();
		anyChatSDK.Release();
	}

	private void updateUserInfo()
	{
		logger.i("--------------------------------updateUserInfo----------------------------------");
		// 有缓存时使用缓存数据，否则从SDK获取好友分组并写入缓存
		FriendItemsCache friendItemsCache = MessageCache.getFragmentMain(
				context, userId);
		// The cache is used only when it holds at least one group. An absent or empty cache falls
		// through to the SDK branch while the flag is true.
		if (friendItemsCache != null
				&& friendItemsCache.getFriendGroups().size() > 0)
		{
			if (friendItemsCache.getFriendGroups() != null
					&& friendItemsCache.getFriendItems() != null)
			{
				friendItems = friendItemsCache.getFriendItems();
				friendGroups = friendItemsCache.getFriendGroups();
			}
		} else if (SPUtils.getBoolean(context, "jdc_is_user_login_same",
				true))
		{
			// Rebuilds all three lists from scratch. Each group id becomes a Task named by
			// GetGroupName, and its members become UserItems at the same index in friendItems.
			int[] groups = anyChatSDK.GetUserGroups();
			friendItems.clear();
			friendIds.clear();
			friendGroups.clear();

			// With no groups, nothing is cached and the flag stays true, so the next call queries
			// the SDK again.
			if (groups.length != 0)
			{
				for (int i : groups)
				{
					logger.i("GetUserGroups: " + i + "   "
							+ anyChatSDK.GetGroupName(i));

					Task task = new Task();
					task.setTaskId(i);
					task.setTaskName(anyChatSDK.GetGroupName(i));
					friendGroups.add(task);

					int[] members = anyChatSDK.GetGroupFriends(i);
					List<UserItem> items = new ArrayList<UserItem>();
					for (int j = 0; j < members.length; j++)
					{
						UserItem userItem = new UserItem();
						String status = anyChatSDK.GetUserInfo(members[j], AppConfig.USER_INFO_ONLINE);
						// The online state arrives as text and must parse as an integer, or
						// Integer.valueOf throws NumberFormatException.
						userItem.setStatus(Integer.valueOf(status));
						userItem.setUserName(anyChatSDK.GetUserInfo(members[j], AppConfig.USER_INFO_NAME));
						userItem.setUserPhone(anyChatSDK.GetUserInfo(members[j], AppConfig.USER_INFO_TEL));
						userItem.setGroupId(i);
						userItem.setUserImg(0);
						userItem.setUserId(members[j]);
						items.add(userItem);
					}
					friendItems.add(items);
					logger.e("---------------好友列表数据：" + friendItems.toString());
				}
				// Saving and then clearing the flag makes later calls read the cache instead of
				// the SDK.
				MessageCache.saveFragmentMain(context, userId, friendItems,
						friendGroups);
				SPUtils.putBoolean(context, "jdc_is_user_login_same",
						false);
			}
		} else
		{
			friendItems = friendItemsCache.getFriendItems();
			friendGroups = friendItemsCache.getFriendGroups();
			mGridUsers.setVisibility(View.GONE);
		}

		// When groups exist, the first group is expanded. Otherwise the adapter receives the empty
		// lists and emptyView is attached.
		if (friendGroups.size() > 0)
		{
			if (mUserAdapter != null)
			{
				mUserAdapter.refresh(friendGroups, friendItems);
				mGridUsers.expandGroup(0);
			} else
			{
				mGridUsers.expandGroup(0);
			}

		} else
		{
			mUserAdapter.refresh(friendGroups, friendItems);
			mGridUsers.setEmptyView(emptyView);
		}

	}

	/**
	 * Sets status 1 when dwUserId entered and 0 when it left. This applies to every entry with
	 * that id across all groups. It then re-saves the cache and refreshes the adapter, so both
	 * show the new state.
	 */
	private void changeUserStatue(int dwUserId, boolean bEnter)
	{
		for (List<UserItem> list : friendItems)
		{
			for (UserItem userItem : list)
			{
				if (userItem.getUserId() == dwUserId)
				{
					int groupIndex = friendItems.indexOf(list);
					int itemIndex = list.indexOf(userItem);
					if (bEnter)
					{
						friendItems.get(groupIndex).get(itemIndex)
								.setStatus(1);
					} else
					{
						friendItems.get(groupIndex).get(itemIndex)
								.setStatus(0);
					}
				}
			}
		}
		logger.e("---------------好友列表数据2----------："
				+ friendItems.toString());
		logger.e("---------------好友 zhuangtai----------："
				+ anyChatSDK.GetUserInfo(dwUserId, AppConfig.USER_INFO_ONLINE));

		// 缓存数据(群组)
		MessageCache.saveFragmentMain(context, userId, friendItems,
				friendGroups);
		mUserAdapter.refresh(friendGroups, friendItems);
	}

	private void initView()
	{
		// Removes the default expand/collapse indicator from group rows.
		mGridUsers.setGroupIndicator(null);
		mGridUsers.setOnChildClickListener(this);
		emptyView = (TextView) getView().findViewById(R.id.tv_message_null);
		mGridUsers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only rows tagged with tag_group_id open the group dialog; other rows are
				// ignored.
				if (view.getTag(R.id.tag_group_id) != null)
				{
					logger.i("--------------mGridUsers-----:id :"
							+ view.getTag(R.id.tag_group_id)
							+ position
							+ " >> " + id);
					showGroupDialog(view.getTag(R.id.tag_group_id));
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		// The adapter is built once over the current lists; later reloads go through refresh.
		if (StringUtils.isEmpty(mUserAdapter))
		{
			mUserAdapter = new MyExpandableListAdapter(context, friendGroups,
					friendItems);
		}

		mGridUsers.setAdapter(mUserAdapter);
	}

	private void showGroupDialog(Object tag)
	{
		// The tag is turned into text and parsed, so it must hold an integer or parseInt throws
		// NumberFormatException.
		dialog = DialogGroupFactory.getDialog(DialogGroupFactory.DIALOGID_GROUP_SELECT,
				Integer.parseInt(String.valueOf(tag)), getActivity(),
				anyChatSDK, outParam);
		dialog.show();
	}

	private void findView()
	{
		mGridUsers = (ExpandableListView) getView().findViewById(
				R.id.grid_user);
	}

	private void updateUserList()
	{
		// Appends each friend id from the SDK to friendIds; an empty result leaves the list
		// unchanged.
		int[] firends = anyChatSDK.GetUserFriends();
		int[] groups = anyChatSDK.GetUserGroups();

		logger.i("-----------------------------" + firends);
		logger.i("-----------------------------" + groups);

		if (firends.length == 0)
		{
			return;
		}
		for (int i : firends)
		{
			friendIds.add(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id)
	{
		// Looks up the item by group and child position, which relies on friendItems matching the
		// adapter's order. The chat screen receives that user's id and name.
		UserItem item = friendItems.get(groupPosition).get(childPosition);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("jdc_user_id", item.getUserId());
		intent.putExtra("jdc_user_name", item.getUserName());
		getActivity().startActivity(intent);
		return false;
	}

	@Override
	public void onClick(View v)
	{

	}

}
