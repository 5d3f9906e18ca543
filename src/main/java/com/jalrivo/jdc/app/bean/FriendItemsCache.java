/*
 * Caches a user's friend groups and the friends in each group, together with a login flag string
 * and a user id. friendGroups and friendItems are parallel lists: index i of friendItems holds the
 * members of group i, the same shape MyExpandableListAdapter takes. The setters store lists by
 * reference and nothing checks that the lengths match.
 */
package com.jalrivo.jdc.app.bean;

import com.jalrivo.jdc.app.config.UserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 本地缓存，保存朋友分组和朋友的数据
 */
public class FriendItemsCache {
	
	private String loginFrag;
	
	private int userId;
	
	private List<List<UserItem>> friendItems;
	
	private ArrayList<Task> friendGroups;

	public String getLoginFrag() {
		return loginFrag;
	}

	public void setLoginFrag(String loginFrag) {
		this.loginFrag = loginFrag;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public List<List<UserItem>> getFriendItems() {
		return friendItems;
	}

	public void setFriendItems(List<List<UserItem>> friendItems) {
		this.friendItems = friendItems;
	}

	public ArrayList<Task> getFriendGroups() {
		return friendGroups;
	}

	public void setFriendGroups(ArrayList<Task> friendGroups) {
		this.friendGroups = friendGroups;
	}
	
}
