/*
 * Shows a one-to-one chat with the friend passed in the "info" extra. The activity, its list
 * adapter and its broadcast receiver all share chatMsgList, which is kept oldest first. On create
 * it loads a page of stored messages from DbHelper, then appends entries as the user sends over
 * the XMPP connection or as "msg_in" broadcasts arrive. A time divider entry is added first
 * whenever mTime is unset or more than 5 behind the current time. Appends end with a NOTIF_MSG to
 * mHandler, which refreshes the list and scrolls to the end, and pulling down prepends older pages
 * using lastId as the cursor.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.dp.DbHelper;
import com.fenbelia.entity.ChatMsg;
import com.fenbelia.entity.FriendInfo;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.utils.XmppUtils;
import com.fenbelia.view.ScrollOverListViewForChat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

public class SendMessageActivity extends Activity {
	private ScrollOverListViewForChat chat_list;
	private EditText chat_msg;
	private Button send_msg;
	private FriendInfo info;
	/**
	 * Replaced in onCreate by the DbHelper result before setAdapter, which is safe because the
	 * adapter reads the field on every call rather than holding its own reference.
	 */
	private LinkedList<ChatMsg> chatMsgList = new LinkedList<ChatMsg>();
	/**
	 * Scratch entry shared by the send path and the receiver; it is set to null after each send.
	 */
	private ChatMsg msg;
	private LayoutInflater inflater;
	private ChatListAdapter adapter;
	private MessageReceiver receiver;
	/**
	 * ListView uses view types as indices from 0 to count minus 1, so this must stay above the
	 * largest type, TIME_MSG (4).
	 */
	private static final int TYPE_SIZE = 5;
	public static final int SEND_MSG = 1;
	public static final int RECEIVER_MSG = 2;
	private static final int NOTIF_MSG = 3;
	private static final int TIME_MSG = 4;
	private SharedPreferences sp;
	/**
	 * Time of the newest entry in "yyyy-MM-dd HH:mm" form; it is compared with the current time to
	 * decide whether a divider is needed.
	 */
	public String mTime = null;
	private Button back;
	/**
	 * Message id of the oldest loaded entry, passed to DbHelper as the paging cursor; 0 on the
	 * first load.
	 */
	private int lastId=0;
	/**
	 * Set only once, from whether the first page had any rows.
	 */
	private boolean canDropDown=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Without a FriendInfo the screen has nothing to show, so it finishes and returns before
		// any view or receiver is set up, leaving info null only on that path.
		if (getIntent().getExtras() != null&& getIntent().getExtras().getSerializable("info")!=null) {
			info = (FriendInfo) getIntent().getExtras().getSerializable("info");
		} else {
			SystemUtil.showToask(SendMessageActivity.this, "\u947e\u5cf0\u5f47\u7035\u89c4\u67df\u7490\ufe40\u5f7f\u5bee\u509a\u7236");
			finish();
			return;
		}
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks this conversation read by writing the own user id, the friend id and an
				// unread count of 0 through modifyMainChet; onKeyDown repeats the same steps.
				Map<String, Object> modifyMap=new HashMap<String, Object>();
				modifyMap.put("UserId", sp.getInt("userId",0));
				modifyMap.put("LastRequestID", info.getUserId());
				modifyMap.put("UnreadMsgCount", 0);
				DbHelper.getInstance(SendMessageActivity.this).modifyMainChet(modifyMap);
				finish();
			}
		});
		chat_msg = (EditText) findViewById(R.id.chat_msg);
		send_msg = (Button) findViewById(R.id.send_msg);
		chat_list = (ScrollOverListViewForChat) findViewById(R.id.chat_list);
		chat_list.onDropDownListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(canDropDown) {
					// load the next older page of messages in front of the list
					chatMsgList.addAll(0, DbHelper.getInstance(SendMessageActivity.this).getChatMsgByUserName(sp.getInt("userId", 0)+"", info.getUserId(), lastId));
					// Moves the cursor to the new head so the next pull fetches the page before
					// it; if the page comes back empty the head is unchanged and so is lastId.
					lastId=chatMsgList.getFirst().getMsgId();
					adapter.notifyDataSetChanged();
				}
			}
		});
		((TextView) findViewById(R.id.title_muddle_text)).setText(info.getNickname());
		inflater = LayoutInflater.from(this);
		adapter = new ChatListAdapter();
		// The own user id comes from preferences, default 0, and is passed as a string; lastId is
		// still 0 here.
		chatMsgList = DbHelper.getInstance(this).getChatMsgByUserName(sp.getInt("userId", 0)+"", info.getUserId(), lastId);
		if(chatMsgList.size()>0) {
			canDropDown=true;
			lastId=chatMsgList.getFirst().getMsgId();
			// Taken from the newest loaded entry, so the next message only gets a divider if more
			// than 5 have passed since then.
			mTime=chatMsgList.getLast().getLastTime();
		}
		else {
			canDropDown=false;
		}
		chat_list.setAdapter(adapter);
		// A position one past the last item scrolls the list to its end.
		chat_list.setSelection(chatMsgList.size());
		send_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					String sendmsg = chat_msg.getText().toString().trim();
					try {
						// Builds a chat packet to the friend's JID with a "user" extension
						// carrying the sender's icon, nickname and sex. These are read from
						// preference keys prefixed with the own user id, so user 42 reads
						// "42headIcon"; sex defaults to "1".
						org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(info.getJid(),org.jivesoftware.smack.packet.Message.Type.chat);
						message.setBody(sendmsg);
						DefaultPacketExtension d = new DefaultPacketExtension("user","jabber:client");
						d.setValue("userIcon", sp.getString(sp.getInt("userId", 0)+"headIcon", ""));
						d.setValue("userNickname", sp.getString(sp.getInt("userId", 0)+"nickname", ""));
						d.setValue("sex", sp.getString(sp.getInt("userId", 0)+"sex", "1"));
						message.addExtension(d);
						XmppUtils.getInstance().getConnection().sendPacket(message);
					} catch (Exception e) {
						e.printStackTrace();
						SystemUtil.showToask(SendMessageActivity.this, "消息发送失败");
						return;
					}
				String nowTime=SystemUtil.getDate("yyyy-MM-dd HH:mm");
				// insert a time divider when none exists yet or more than 5 have passed
				if (!StringUtil.isShow(mTime)
						|| SystemUtil.GetTimeDifference(nowTime, mTime) > 5) {
					// The divider holds the time string as its text and is saved too, so it
					// reappears on reload. For example, with mTime "10:00" and a send at "10:07",
					// the difference of 7 is over 5, so a divider is added.
					msg=new ChatMsg();
					msg.setMsg(nowTime);
					msg.setType(TIME_MSG);
					msg.setHerUserId(info.getUserId());
					msg.setMyUserId(sp.getInt("userId", 0)+"");
					msg.setLastTime(nowTime);
					chatMsgList.addLast(msg);
					DbHelper.getInstance(SendMessageActivity.this).saveChatMsg(msg);
				}
					// Saved after the divider so the database order matches the list order.
					msg=new ChatMsg();
					chat_msg.setText("");
					msg.setMsg(sendmsg);
					msg.setType(SEND_MSG);
					msg.setHerUserId(info.getUserId());
					msg.setMyUserId(sp.getInt("userId", 0)+"");
					msg.setLastTime(nowTime);
					chatMsgList.addLast(msg);
					DbHelper.getInstance(SendMessageActivity.this).saveChatMsg(msg);
					msg=null;
					mHandler.sendEmptyMessage(NOTIF_MSG);
					mTime=nowTime;
			}
		});
		chat_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (TextUtils.isEmpty(s.toString())) {
					send_msg.setEnabled(false);
				} else {
					send_msg.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (TextUtils.isEmpty(s.toString())) {
					send_msg.setEnabled(false);
				} else {
					send_msg.setEnabled(true);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					send_msg.setEnabled(false);
				} else {
					send_msg.setEnabled(true);
				}
			}
		});
		receiver=new MessageReceiver();
		IntentFilter filter=new IntentFilter("msg_in");
		// Only senders holding "com.fenbelia.permission.MSG_IN" can deliver to this receiver; it
		// is unregistered in onDestroy.
		registerReceiver(receiver, filter, "com.fenbelia.permission.MSG_IN", null);
	}
	/**
	 * Handles "msg_in" broadcasts whose extra of the same name carries an incoming ChatMsg.
	 */
	private class MessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			if("msg_in".equals(intent.getAction())){
				ChatMsg chatMsg=(ChatMsg) intent.getExtras().getSerializable("msg_in");
				// Messages from other friends are ignored here and never reach this screen's list.
				if(info.getUserId().equals(chatMsg.getHerUserId())) {
					String nowTime=SystemUtil.getDate("yyyy-MM-dd HH:mm");
					if (!StringUtil.isShow(mTime)
							|| SystemUtil.GetTimeDifference(nowTime, mTime) > 5) {
						// This path only updates the in-memory list and writes nothing through
						// DbHelper.
						msg = new ChatMsg();
						msg.setMsg(nowTime);
						msg.setType(TIME_MSG);
						msg.setHerUserId(info.getUserId());
						msg.setMyUserId(sp.getInt("userId", 0)+"");
						msg.setLastTime(nowTime);
						chatMsgList.addLast(msg);
					}
					mTime=nowTime;
					chatMsgList.add(chatMsg);
					mHandler.sendEmptyMessage(NOTIF_MSG);
				}
			}
		}
	}
	/**
	 * Created during field initialisation on the main thread, so list updates run there; NOTIF_MSG
	 * is the only case handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIF_MSG:
				adapter.notifyDataSetChanged();
				chat_list.setSelection(chatMsgList.size());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the Baidu page statistics for this screen; onPause ends it under the same name.
		StatService.onPageStart(this, "\u9359\u6226\ufffd\u4f79\u79f7\u93ad\ufffd");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is still null when onCreate finished early for a missing extra.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "\u9359\u6226\ufffd\u4f79\u79f7\u93ad\ufffd");
		super.onPause();
	}

	/**
	 * Each row's view type is the type stored in its ChatMsg: sent, received or time divider.
	 */
	class ChatListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return chatMsgList.size();
		}

		@Override
		public ChatMsg getItem(int position) {
			return chatMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return (chatMsgList.get(position)).getType();
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_SIZE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			Bitmap bmp=null;
			// A new view is inflated on each call instead of reusing convertView, so the holder is
			// always fresh.
			int type = getItemViewType(position);
			switch (type) {
			case SEND_MSG:
				convertView = inflater.inflate(R.layout.chat_me, null);
				holder = new Holder();
				holder.msg = (TextView) convertView.findViewById(R.id.msg_me);
				holder.icon = (ImageView) convertView.findViewById(R.id.my_header_icon);
				convertView.setTag(holder);
				break;
			case RECEIVER_MSG:
				convertView = inflater.inflate(R.layout.chat_other, null);
				holder = new Holder();
				holder.msg = (TextView) convertView.findViewById(R.id.msg_other);
				holder.icon = (ImageView) convertView.findViewById(R.id.other_header_icon);
				convertView.setTag(holder);
				break;
			case TIME_MSG:
				convertView = inflater.inflate(R.layout.chat_time, null);
				holder = new Holder();
				holder.msg = (TextView) convertView.findViewById(R.id.msg_time);
				convertView.setTag(holder);
				break;
			}
			ChatMsg chatMsg = chatMsgList.get(position);
			switch (type) {
			case SEND_MSG:
				holder.msg.setText(chatMsg.getMsg());
				// Shows the own avatar from the stored icon URL when StringUtil.isShow accepts it.
				// Otherwise it decodes a default drawable picked by sex, where "1" selects one
				// image and any other value the other, and crops it with cutBitmap.
				if(StringUtil.isShow(sp.getString(sp.getInt("userId", 0)+"headIcon", ""))){
					ImageLoader.getInstence(SendMessageActivity.this).DisplayImage(sp.getString(sp.getInt("userId", 0)+"headIcon", ""), holder.icon,false);
				}else{
					if("1".equals(sp.getString(sp.getInt("userId", 0)+"sex", ""))){
						   bmp = SystemUtil.decodeResource(bmp,getResources(), R.drawable.icon_touxiang);
						   bmp = SystemUtil.cutBitmap(bmp);
						holder.icon.setImageBitmap(bmp);
					}else{
						 bmp = SystemUtil.decodeResource(bmp,getResources(), R.drawable.icon_touxiang_nv);
						 bmp = SystemUtil.cutBitmap(bmp);
						 holder.icon.setImageBitmap(bmp);
					}
				}
				// Tapping the own avatar opens UserInfoActivity without extras.
				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						Intent userInfo=new Intent(SendMessageActivity.this, UserInfoActivity.class);
						startActivity(userInfo);
					}
				});
				break;
			case RECEIVER_MSG:
				holder.msg.setText(chatMsg.getMsg());
				// Same avatar rule as above, but using the friend's icon and sex from FriendInfo.
				if(StringUtil.isShow(info.getUserIcon())){
					ImageLoader.getInstence(SendMessageActivity.this).DisplayImage(info.getUserIcon(), holder.icon,false);
				}else{
					if("1".equals(info.getSex())){
						   bmp = SystemUtil.decodeResource(bmp,getResources(), R.drawable.icon_touxiang);
						   bmp = SystemUtil.cutBitmap(bmp);
						holder.icon.setImageBitmap(bmp);
					}else{
						 bmp = SystemUtil.decodeResource(bmp,getResources(), R.drawable.icon_touxiang_nv);
						 bmp = SystemUtil.cutBitmap(bmp);
						 holder.icon.setImageBitmap(bmp);
					}
				}
				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens the friend's profile, passing the friend's user id.
						Intent userInfo=new Intent(SendMessageActivity.this,PersonalCenterActivity.class);
						userInfo.putExtra("userId", info.getUserId());
						startActivity(userInfo);
					}
				});
				break;
			case TIME_MSG:
				// Dividers store the raw time string, which is only reformatted for display here.
				holder.msg.setText(SystemUtil.transToShowFormat(chatMsg.getMsg()));
				break;
			}
			return convertView;
		}

		class Holder {
			TextView msg;
			ImageView icon;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same unread-reset-and-finish path as the title back button; other
		// keys are reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Map<String, Object> modifyMap=new HashMap<String, Object>();
			modifyMap.put("UserId", sp.getInt("userId",0));
			modifyMap.put("LastRequestID", info.getUserId());
			modifyMap.put("UnreadMsgCount", 0);
			DbHelper.getInstance(SendMessageActivity.this).modifyMainChet(modifyMap);
			finish();
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chat_msg.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

}
