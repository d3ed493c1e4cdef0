package com.fenbelia.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.fenbelia.dp.DbHelper;
import com.fenbelia.entity.ChatMsg;
import com.fenbelia.utils.XmppRunnable;
import com.fenbelia.utils.XmppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs prosody (stubs/prosody/run.sh, which the test calls; it does nothing when prosody runs). */
@RunWith(RobolectricTestRunner.class)
public class XmppRunnableTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<android.os.Message> signals = new ArrayList<android.os.Message>();

	@Test
	public void incomingMessagesAreStoredCountedAndBroadcast() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/run.sh").inheritIO().start().waitFor());
		String me = String.valueOf(System.currentTimeMillis() % 100000000), her = me + "1";
		register(me, "pw1");
		register(her, "pw2");
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, XmppUtils.SERVER_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection sender = new XMPPConnection(config);
		sender.connect();
		sender.login(her, "pw2");
		send(sender, me, "你好"); // not logged in yet: comes from offline storage
		new XmppRunnable(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				signals.add(msg);
			}
		}, 300, new String[] { me, "pw1" });
		waitForUnread(me, her, 1);
		send(sender, me, "在吗");
		waitForUnread(me, her, 2);
		sender.disconnect();
		XmppUtils.getInstance().getConnection().disconnect();

		Cursor c = DbHelper.getInstance(app).getMainById(me, her);
		c.moveToFirst();
		assertEquals("小王", c.getString(c.getColumnIndex("LastUserNickName")));
		assertEquals("在吗", c.getString(c.getColumnIndex("LastUserMsg")));
		assertEquals("0", c.getString(c.getColumnIndex("MsgType")));
		c.close();
		StringBuilder chat = new StringBuilder();
		for (ChatMsg m : DbHelper.getInstance(app).getChatMsgByUserName(me, her, 0)) {
			chat.append(m.getType()).append(m.getType() == 4 ? "" : m.getMsg()).append(' ');
		}
		assertEquals("4 2你好 2在吗 ", chat.toString());
		StringBuilder in = new StringBuilder();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("msg_in".equals(i.getAction())) {
				ChatMsg m = (ChatMsg) i.getSerializableExtra("msg_in");
				in.append(m.getHerUserId().equals(her)).append(m.getType()).append(m.getMsg()).append(' ');
			}
		}
		assertEquals("true2你好 true2在吗 ", in.toString());
		assertEquals(2, signals.size());
	}

	private static void register(String user, String password) throws Exception {
		assertEquals(0, new ProcessBuilder("prosodyctl", "--config",
				new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath(), "register", user, "localhost", password)
				.directory(new File("target/prosody")).inheritIO().start().waitFor());
	}

	private static void send(XMPPConnection from, String to, String body) {
		Message message = new Message(to + "@" + XmppUtils.SERVER_NAME, Message.Type.chat);
		message.setBody(body);
		DefaultPacketExtension d = new DefaultPacketExtension("user", "jabber:client");
		d.setValue("userIcon", "");
		d.setValue("userNickname", "小王");
		d.setValue("sex", "0");
		message.addExtension(d);
		from.sendPacket(message);
	}

	private void waitForUnread(String me, String her, int count) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Cursor c = DbHelper.getInstance(app).getMainById(me, her);
			int unread = c.moveToFirst() ? c.getInt(c.getColumnIndex("UnreadMsgCount")) : 0;
			c.close();
			if (unread == count && signals.size() == count) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no unread count " + count);
	}
}
