/*
 * Keeps one chat login alive and stores incoming chat messages. Constructing an instance makes it
 * current and starts its own thread, which retries login every retryMillis until it succeeds or a
 * newer instance replaces it. For each chat message with a body, it may first save a time marker,
 * then saves the message, inserts or updates the conversation summary row with its unread count,
 * sends a msg_in broadcast and posts a UI refresh to the handler. Logins are serialized on the
 * class because every instance shares the one connection from XmppUtils.
 */
package com.fenbelia.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;

import com.fenbelia.CarworkMainActivity;
import com.fenbelia.dp.DbHelper;
import com.fenbelia.entity.ChatMsg;
import com.fenbelia.fragment.MessageFragment;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天线程：登录聊天服务器（失败时隔 retryMillis 毫秒重试），收到的消息存入本地库，
 * 广播 msg_in（附 ChatMsg），并经 handler 在主线程刷新会话列表（MessageFragment.refush）、亮起消息小红点。
 */
public class XmppRunnable implements Runnable, PacketListener {
	/** 最后一次登录的线程；旧线程不再重试 */
	private static volatile XmppRunnable current;
	/**
	 * Has to run on the main looper (see SystemUtil.getHandler), because the runnable posted to it
	 * touches views.
	 */
	private Handler handler;
	private int retryMillis;
	private String userId;
	private String password;

	/** up = {userId, password}；构造后即开始登录 */
	public XmppRunnable(Handler handler, int retryMillis, String[] up) {
		this.handler = handler;
		this.retryMillis = retryMillis;
		this.userId = up[0];
		this.password = up[1];
		// current is set before the thread starts, so the new thread passes its first check and
		// any older thread's retry loop ends.
		current = this;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Ends when login succeeds, when a newer instance replaces this one, or when the thread is
		// interrupted during its sleep.
		while (current == this && !login()) {
			try {
				Thread.sleep(retryMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 一次只有一个线程登录：同一连接上的断开与登录不能交错 */
	private boolean login() {
		synchronized (XmppRunnable.class) {
			if (current != this) {
				// 已换用户：本线程不再登录
				return true;
			}
			try {
				// The same connection object is shared by every instance.
				XMPPConnection conn = XmppUtils.getInstance().getConnection();
				if (conn.isAuthenticated()) {
					// 换用户登录：断开旧会话（同时移除旧的监听）
					conn.disconnect();
				}
				if (!conn.isConnected()) {
					// If connect or login throws, the method returns false and run sleeps before
					// retrying.
					conn.connect();
				}
				// 先监听再登录，登录后服务器立即送来离线消息
				conn.removePacketListener(this);
				conn.addPacketListener(this, new MessageTypeFilter(Message.Type.chat));
				conn.login(userId, password);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	@Override
	public void processPacket(Packet packet) {
		// The message-type filter only lets chat messages through, so the cast holds. Messages
		// without a body are ignored.
		Message message = (Message) packet;
		if (message.getBody() == null) {
			return;
		}
		String herUserId = StringUtils.parseName(message.getFrom());
		// Sender details come from a "user" extension. When it is missing, value() returns empty
		// strings.
		DefaultPacketExtension user = (DefaultPacketExtension) message.getExtension("user", "jabber:client");
		String headIcon = value(user, "userIcon");
		// Gets the Application context through reflection, because listener callbacks have no
		// Context of their own.
		Context context = SystemUtil.app();
		DbHelper db = DbHelper.getInstance(context);
		String nowTime = SystemUtil.getDate("yyyy-MM-dd HH:mm");
		ChatMsg msg = new ChatMsg();
		msg.setMyUserId(userId);
		msg.setHerUserId(herUserId);
		msg.setLastTime(nowTime);
		// 与发送时一样：距上一条超过5分钟先存一条时间（type 4）
		Cursor c = db.getLastTimeFromChat(userId, herUserId);
		// A marker is stored when there is no earlier row or the last row's time (column 2) is
		// more than 5 minutes old. Last 10:00 and now 10:06 gives 6 > 5, so a marker is saved;
		// 10:05 gives 5, so none is.
		if (!c.moveToFirst() || SystemUtil.GetTimeDifference(nowTime, c.getString(2)) > 5) {
			msg.setType(4);
			msg.setMsg(nowTime);
			db.saveChatMsg(msg);
		}
		c.close();
		// 收到的消息（SendMessageActivity.RECEIVER_MSG）
		msg.setType(2);
		// The same ChatMsg is reused, so its ids and time carry over from the marker, and the
		// broadcast carries this type 2 message.
		msg.setMsg(message.getBody());
		msg.setHeadIcon(headIcon);
		db.saveChatMsg(msg);

		Map<String, Object> main = new HashMap<String, Object>();
		main.put("UserId", userId);
		main.put("LastRequestID", herUserId);
		main.put("LastUserNickName", value(user, "userNickname"));
		main.put("LastUserHeadIcon", headIcon);
		main.put("LastUserSex", value(user, "sex"));
		main.put("LastUserMsg", message.getBody());
		// Milliseconds since the epoch, stored as text.
		main.put("LastMsgTime", System.currentTimeMillis() + "");
		main.put("MsgType", "0");
		c = db.getMainById(userId, herUserId);
		// An existing summary row gets its unread count raised by one and is updated. A new row
		// starts with an empty TripID and a count of 1.
		if (c.moveToFirst()) {
			main.put("UnreadMsgCount", c.getInt(c.getColumnIndex("UnreadMsgCount")) + 1);
			db.modifyMainChet(main);
		} else {
			main.put("TripID", "");
			main.put("UnreadMsgCount", 1);
			db.insertIntoMain(main);
		}
		c.close();
		context.sendBroadcast(new Intent("msg_in").putExtra("msg_in", msg));
		// processPacket runs off the UI thread, so view changes are posted to the main-looper
		// handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// These static views may be null when their screens do not exist. Clicking refush
				// triggers the message list's own refresh handler.
				if (MessageFragment.refush != null) {
					MessageFragment.refush.performClick();
				}
				if (CarworkMainActivity.mDianImg != null) {
					CarworkMainActivity.mDianImg.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private static String value(DefaultPacketExtension user, String name) {
		// A missing extension or a missing value both give "".
		String value = user == null ? null : user.getValue(name);
		return value == null ? "" : value;
	}
}
