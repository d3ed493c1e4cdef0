/*
 * Carries one chat message between the current user and another user; DbHelper stores it in and
 * rebuilds it from the chat table, and getJid derives the other user's address on the XMPP server.
 */
package com.fenbelia.entity;

import android.text.TextUtils;

import com.fenbelia.utils.XmppUtils;

import java.io.Serializable;

/**聊天消息**/
public class ChatMsg  implements Serializable{

	/**
	 * Holds the text written to and read from the chat table's time column, which DbHelper sorts
	 * by.
	 */
	private String lastTime;
	private int msgId;
	private String myUserId;
	private String herUserId;
	private int type;
	private String msg;
	private String headIcon;
	
	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}


	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}
	
	public String getHerUserId() {
		return herUserId;
	}

	public void setHerUserId(String herUserId) {
		this.herUserId = herUserId;
	}
	
	/**
	 * Returns herUserId unchanged when it is null or empty. Otherwise it appends "@" and
	 * XmppUtils.SERVER_NAME, so "42" becomes "42@" followed by that server name.
	 */
	public String getJid() {
		return TextUtils.isEmpty(herUserId) ? herUserId : 
			new StringBuilder(String.valueOf(herUserId))
					.append("@")
					.append(XmppUtils.SERVER_NAME)
					.toString();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	
}
