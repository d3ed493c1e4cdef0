package com.fenbelia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.R;
import com.fenbelia.SendMessageActivity;
import com.fenbelia.dp.DbHelper;
import com.fenbelia.entity.ChatMsg;
import com.fenbelia.entity.FriendInfo;
import com.fenbelia.fragment.MessageFragment;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.utils.XmppRunnable;
import com.fenbelia.utils.XmppUtils;

import java.lang.reflect.Field;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J19 (chat through prosody, which .ci/run starts from target/prosody) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Connection of the chat partner, set by a test and closed in close.
	 */
	private XMPPConnection other;

	@BeforeClass
	public static void prosody() throws Exception {
		// The script's exit code must be 0, otherwise no test runs against a missing server.
		assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/run.sh").inheritIO().start().waitFor());
	}

	@Before
	public void reset() throws Exception {
		AppHost.backend();
		// set returns the field's previous value, so a database left open by the last test is
		// closed before a new one is made.
		DbHelper db = (DbHelper) set(DbHelper.class, "instance", null);
		if (db != null) {
			db.closeDb();
		}
		// A connection left by the last test is disconnected so its session does not receive this
		// test's messages.
		XmppUtils x = (XmppUtils) set(XmppUtils.class, "instance", null);
		if (x != null) {
			x.getConnection().disconnect();
		}
		// These static fields can still point at an earlier test's fragment and view; clearing
		// them stops new messages from updating those.
		MessageFragment.refush = null;
		CarworkMainActivity.mDianImg = null;
		DbHelper.getInstance(app);
	}

	@After
	public void close() {
		if (other != null) {
			other.disconnect();
		}
	}

	@Test
	public void j19_chatWithAnotherUserFromTheMessageTab() throws Exception {
		int me = AppHost.register("13900190001", "pw1901", "小王", "1");
		int her = AppHost.register("13900190002", "pw1902", "小李", "0");
		other = client(her, "pw1902");
		PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		send(me, "你好"); // I am not logged in yet: prosody keeps it until my login
		Intent home = AppHost.login("13900190001", "pw1901");
		ActivityController<CarworkMainActivity> mainCtl = Robolectric.buildActivity(CarworkMainActivity.class, home).setup();
		CarworkMainActivity main = mainCtl.get();
		main.findViewById(R.id.message_img_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((com.fenbelia.view.SwipePullDownView) main.findViewById(R.id.pull_down_view)).getListView();
		// Waits for one conversation row whose unread badge reads 1.
		AppHost.waitFor(() -> list.getChildCount() == 1 && "1".equals(text(list.getChildAt(0), R.id.unread_number_text)));
		assertEquals("小李 你好", text(list.getChildAt(0), R.id.msgitem_type) + " " + text(list.getChildAt(0), R.id.msgitem_content));
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_dian_img).getVisibility());

		// Opening the conversation resets the stored unread count to 0.
		list.getChildAt(0).findViewById(R.id.swipelistview_content_layout).performClick();
		assertEquals(0, unread(me, her));
		// The main activity is paused while the chat is in front and resumed after it closes,
		// which is when its badge is refreshed.
		mainCtl.pause();
		SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView chatList = (ListView) chat.findViewById(R.id.chat_list);
		// A divider then the received message, as the first message of a conversation gets a
		// divider.
		assertEquals("4 2你好", items(chatList));

		assertFalse(chat.findViewById(R.id.send_msg).isEnabled()); // nothing typed yet
		((EditText) chat.findViewById(R.id.chat_msg)).setText("在的");
		assertTrue(chat.findViewById(R.id.send_msg).isEnabled());
		chat.findViewById(R.id.send_msg).performClick();
		// Waits up to 5000 ms for the partner's client to get the message.
		Message got = (Message) inbox.nextResult(5000);
		assertEquals("在的", got.getBody());
		assertTrue(got.getFrom().startsWith(me + "@"));
		DefaultPacketExtension user = (DefaultPacketExtension) got.getExtension("user", "jabber:client");
		// The app tags its message with my nickname and the sex given at register ("1").
		assertEquals("小王 1", user.getValue("userNickname") + " " + user.getValue("sex"));

		send(me, "明天见");
		AppHost.waitFor(() -> items(chatList).endsWith("2明天见"));
		assertEquals("4 2你好 1在的 2明天见", items(chatList));
		AppHost.waitFor(() -> "明天见".equals(text(list.getChildAt(0), R.id.msgitem_content)));
		// The conversation row shows the newest message and counts it as unread while the main
		// activity is paused.
		assertEquals("1", text(list.getChildAt(0), R.id.unread_number_text));

		chat.findViewById(R.id.back).performClick();
		assertTrue(chat.isFinishing());
		mainCtl.resume();
		// After back and resume the unread badge is hidden.
		AppHost.waitFor(() -> list.getChildAt(0).findViewById(R.id.unread_number_text).getVisibility() == View.GONE);

		View row = list.getChildAt(0);
		int y = row.getTop() + row.getHeight() / 2;
		// Swipes from the right edge to 20 px from the left at the row's middle, which slides the
		// row content left and uncovers the delete button.
		touch(list, new float[] { list.getWidth() - 20, list.getWidth() / 2, 20 }, y);
		assertTrue(row.findViewById(R.id.swipelistview_content_layout).getTranslationX() < 0);
		touch(list, new float[] { list.getWidth() - 20 }, y); // a tap on the delete button the swipe uncovered
		assertEquals(0, list.getAdapter().getCount());
		// Deleting removes the messages and the conversation row from the database as well as from
		// the list.
		assertEquals(0, DbHelper.getInstance(app).getChatMsgByUserName(me + "", her + "", 0).size());
		Cursor c = DbHelper.getInstance(app).getMainById(me + "", her + "");
		assertEquals(0, c.getCount());
		c.close();
		View dot = main.findViewById(R.id.message_dian_img);
		assertEquals(View.GONE, dot.getVisibility());
		main.findViewById(R.id.home_img_layout).performClick();
		send(me, "到了"); // on another tab the red dot tells of it
		// A message arriving while another tab is shown turns the red dot on again.
		AppHost.waitFor(() -> dot.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aTimeDividerComesBeforeAMessageMoreThanFiveMinutesAfterThePrevious() throws Exception {
		int me = AppHost.register("13900190011", "pw1901", "小赵", "1");
		int her = AppHost.register("13900190012", "pw1902", "小钱", "0");
		// Stored user id the app reads to know whose messages it shows.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userId", me).commit();
		// A timestamp six minutes ago, past the five-minute gap that calls for a divider.
		String sixAgo = SystemUtil.TimeStamp2Date(System.currentTimeMillis() - 6 * 60000 + "", "yyyy-MM-dd HH:mm");
		save(me, her, 1, "早", sixAgo);
		// The same old message with user 99 as a received one, to check the divider also follows a
		// message of type 2.
		save(me, 99, 2, "早", sixAgo);
		new XmppRunnable(SystemUtil.getHandler(app), 300, new String[] { me + "", "pw1901" });
		// The app's own connection must be logged in before messages are sent to it.
		AppHost.waitFor(() -> XmppUtils.getInstance().getConnection().isAuthenticated());
		other = client(her, "pw1902");
		ListView withHer = openChat(her);
		send(me, "一");
		AppHost.waitFor(() -> items(withHer).endsWith("2一"));
		// Six minutes passed since 早, so a divider goes before 一, and the database holds the same
		// divider.
		assertEquals("1早 4 2一", items(withHer));
		assertEquals("1早 4 2一", stored(me, her));
		((EditText) chatOf(withHer).findViewById(R.id.chat_msg)).setText("二");
		chatOf(withHer).findViewById(R.id.send_msg).performClick();
		// 二 follows 一 at once, so no divider goes between them.
		assertEquals("1早 4 2一 1二", items(withHer));

		ListView with99 = openChat(99);
		((EditText) chatOf(with99).findViewById(R.id.chat_msg)).setText("三");
		chatOf(with99).findViewById(R.id.send_msg).performClick();
		assertEquals("2早 4 1三", items(with99));
		assertEquals("2早 4 1三", stored(me, 99));
	}

	@Test
	public void theChatShowsTheNewest15AndEachPullAtTheTopAddsThe10OlderOnes() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userId", 5).commit();
		for (int i = 1; i <= 31; i++) {
			// 31 messages m1 to m31 with user 6, plus 31 with user 7 that must not appear in this
			// chat.
			save(5, 6, 2, "m" + i, "2020-01-01 08:00");
			save(5, 7, 2, "x", "2020-01-01 08:00");
		}
		ListView list = openChat(6);
		assertEquals(15, list.getAdapter().getCount());
		// The newest 15 are m17 to m31.
		assertEquals("m17 m31", first(list) + " " + last(list));
		int[] sizes = new int[3];
		for (int i = 0; i < 3; i++) {
			// The pull only loads older messages when the list is at its top.
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			long t = SystemClock.uptimeMillis();
			// A drag from y 100 down to 600 in 100 px steps, down at the first point and up at the
			// last.
			for (int y = 100; y <= 600; y += 100) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 100 ? MotionEvent.ACTION_DOWN
						: y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			shadowOf(Looper.getMainLooper()).idle();
			sizes[i] = list.getAdapter().getCount();
		}
		// 15 then 25 after one pull; the second pull finds only 6 older ones (31), and the third
		// finds none.
		assertEquals("25 31 31", sizes[0] + " " + sizes[1] + " " + sizes[2]);
		assertEquals("m1 m31", first(list) + " " + last(list));
	}

	@Test
	public void aChatOpenedWithoutItsPartnerClosesInsteadOfCrashing() {
		ActivityController<SendMessageActivity> chat = Robolectric.buildActivity(SendMessageActivity.class, new Intent()).setup();
		// With no partner in the intent the chat finishes at once; destroy checks tearing it down
		// also goes through.
		assertTrue(chat.get().isFinishing());
		chat.destroy();
	}

	/**
	 * Static fields only: get and set use a null target, and the old value is returned for
	 * cleanup.
	 */
	private static Object set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	private static XMPPConnection client(int user, String password) throws Exception {
		// Plain connection to the local server on port 5222 with security off; the user id is the
		// login name.
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, XmppUtils.SERVER_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(user + "", password);
		return c;
	}

	/** The other user's client sends as the app does, with the user extension. */
	private void send(int to, String body) {
		// Always signs as 小李 with sex "0", whoever the partner is.
		Message m = new Message(to + "@" + XmppUtils.SERVER_NAME, Message.Type.chat);
		m.setBody(body);
		DefaultPacketExtension d = new DefaultPacketExtension("user", "jabber:client");
		d.setValue("userIcon", "");
		d.setValue("userNickname", "小李");
		d.setValue("sex", "0");
		m.addExtension(d);
		other.sendPacket(m);
	}

	/**
	 * Writes a message straight into the database so history exists without going through the
	 * server.
	 */
	private void save(int me, int her, int type, String body, String time) {
		ChatMsg m = new ChatMsg();
		m.setMyUserId(me + "");
		m.setHerUserId(her + "");
		m.setType(type);
		m.setMsg(body);
		m.setLastTime(time);
		DbHelper.getInstance(app).saveChatMsg(m);
	}

	/**
	 * Opens a chat the way the app does, with a FriendInfo carrying the partner's id; the nickname
	 * is fixed.
	 */
	private static ListView openChat(int her) {
		FriendInfo info = new FriendInfo();
		info.setUserId(her + "");
		info.setNickname("小钱");
		SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class,
				new Intent().putExtra("info", info)).setup().get();
		return (ListView) chat.findViewById(R.id.chat_list);
	}

	private static SendMessageActivity chatOf(View v) {
		// The list's context is the chat activity it belongs to.
		return (SendMessageActivity) v.getContext();
	}

	/** type and text of each message in a chat list (dividers by type only) */
	private static String items(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatMsg m = (ChatMsg) list.getAdapter().getItem(i);
			s.append(i > 0 ? " " : "").append(m.getType()).append(m.getType() == 4 ? "" : m.getMsg());
		}
		return s.toString();
	}

	private String stored(int me, int her) {
		StringBuilder s = new StringBuilder();
		// Same format as items but read from the database, so shown and stored history can be
		// compared.
		for (ChatMsg m : DbHelper.getInstance(app).getChatMsgByUserName(me + "", her + "", 0)) {
			s.append(s.length() > 0 ? " " : "").append(m.getType()).append(m.getType() == 4 ? "" : m.getMsg());
		}
		return s.toString();
	}

	private static String first(ListView l) {
		return ((ChatMsg) l.getAdapter().getItem(0)).getMsg();
	}

	private static String last(ListView l) {
		return ((ChatMsg) l.getAdapter().getItem(l.getAdapter().getCount() - 1)).getMsg();
	}

	private static String text(View row, int id) {
		// Returns null when the row does not exist yet, so the wait conditions keep polling
		// instead of failing.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	private int unread(int me, int her) {
		Cursor c = DbHelper.getInstance(app).getMainById(me + "", her + "");
		// Assumes the conversation row exists; getInt fails on an empty cursor.
		c.moveToFirst();
		int n = c.getInt(c.getColumnIndex("UnreadMsgCount"));
		c.close();
		return n;
	}

	/** a finger down at xs[0], moved through the other xs, up at the last one */
	private static void touch(View v, float[] xs, float y) {
		// Events are 50 ms apart, and the final idle runs work the list posted to the main looper.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
