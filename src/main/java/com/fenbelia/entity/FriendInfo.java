package com.fenbelia.entity;

import android.text.TextUtils;

import com.fenbelia.utils.XmppUtils;

import java.io.Serializable;

/**聊天对象**/
public class FriendInfo implements Serializable {

	private String userId;
	private String nickname;
	private String userIcon;
	private String sex;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * userId + "@" + XmppUtils.SERVER_NAME; an empty userId is returned unchanged.
	 */
	public String getJid() {
		return TextUtils.isEmpty(userId) ? userId : userId + "@" + XmppUtils.SERVER_NAME;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
