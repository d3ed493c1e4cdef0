package com.fenbelia.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.MsgInfoActivity;
import com.fenbelia.R;
import com.fenbelia.SendMessageActivity;
import com.fenbelia.TripMsgActivity;
import com.fenbelia.adapter.MsgListAdapter;
import com.fenbelia.dp.DbHelper;
import com.fenbelia.entity.FriendInfo;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.SwipePullDownView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Conversation list read from the local database, one row per chat (type "0") or per trip;
 * reloaded from scratch on every resume.
 */
@SuppressLint("NewApi")
public class MessageFragment extends Fragment implements View.OnClickListener, SwipePullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	/**
	 * Static and never added to the layout; clicking it reloads the list, but only while the
	 * fragment is attached to an activity.
	 */
	public static Button refush;
	private ImageView imgback;
	private TextView titleMuddleText;
	private TextView mMsgCountText;
	private View mTripMsgLayout;
	private SwipePullDownView mPullDownView;
	private LinkedList<Map<String, Object>> mMsgList;
	private MsgListAdapter adapter;
	private SharedPreferences sp;
	SwipeListView swipeListView;
	private String lastMsgTime = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.message_fragment, null);
		try {
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			imgback = ((ImageView) contentView
					.findViewById(R.id.image_back));
			imgback.setVisibility(View.GONE);
			titleMuddleText = ((TextView) contentView
					.findViewById(R.id.title_muddle_text));
			titleMuddleText.setText("消息");
			mMsgCountText = ((TextView) contentView
					.findViewById(R.id.unread_number_text));
			mTripMsgLayout = contentView
					.findViewById(R.id.trip_msg_layout);
			mTripMsgLayout.setOnClickListener(this);

			refush = new Button(getActivity());
			refush.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (MessageFragment.this.getActivity() != null) {
						onRefresh();
					}
				}
			});
			
			// Must exist before initData, which clears and refills it and is also what the adapter
			// is built on.
			mMsgList = new LinkedList<Map<String, Object>>();

			mPullDownView = (SwipePullDownView) contentView
					.findViewById(R.id.pull_down_view);
			// initData assigns swipeListView, so it has to run before setAdapter and initSwipe
			// below.
			initData();
			adapter = new MsgListAdapter(getActivity(), mMsgList);
			swipeListView.setAdapter(adapter);
			// Re-enabled on every load because onMore turns auto fetch off once a page comes back
			// empty.
			mPullDownView.enableAutoFetchMore(true, 1);

			adapter.notifyDataSetChanged();
			mPullDownView.notifyDidLoad();

			initSwipe();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError err) {
		} finally {
			System.gc();
		}
		return contentView;
	}

	private void initSwipe() {
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}

			@Override
			public void onStartClose(int position, boolean right) {
			}

			@Override
			public void onClickFrontView(final int position) {
				
				// Indexes mMsgList directly, so the adapter must show that same list in the same
				// order.
				Map<String, Object> listItem = mMsgList.get(position);
				Intent intent;
				if ("0".equals((String) listItem.get("type"))) {
					FriendInfo info = new FriendInfo();
					info.setNickname((String) listItem.get("userNickname"));
					info.setUserId((String) listItem.get("herUserId"));
					info.setUserIcon((String) listItem.get("url"));
					info.setSex((String) listItem.get("sex"));
					intent = new Intent(getActivity(),
							SendMessageActivity.class);
					intent.putExtra("info", info);
					// Stored as an Integer by the cursor loops; only the database row is reset
					// here, so the in-memory count stays until the next refresh.
					if((Integer) mMsgList.get(position).get("unReadCount")>0){
						Map<String, Object> modifyMap = new HashMap<String, Object>();
						// Chat rows are cleared by user id and partner id, trip rows by trip id
						// alone.
						modifyMap.put("UserId", sp.getInt("userId", 0));
						modifyMap.put("LastRequestID", (String)listItem.get("herUserId"));
						modifyMap.put("UnreadMsgCount", 0);
						DbHelper.getInstance(getActivity()).modifyMainChet(modifyMap);
					}
				} else {
					intent = new Intent(getActivity(),
							MsgInfoActivity.class);
					intent.putExtra("demandId", (String) listItem.get("tripId"));
					if((Integer) mMsgList.get(position).get("unReadCount")>0){
						Map<String, Object> modifyMap = new HashMap<String, Object>();
						modifyMap.put("TripID", (String) listItem.get("tripId"));
						modifyMap.put("UnreadMsgCount", 0);
						DbHelper.getInstance(getActivity()).modifyMain(modifyMap);
					}
				}
				
				startActivity(intent);
			}

			@Override
			public void onClickBackView(int position) {
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

			@Override
			public void onFirstListItem() {
			}

			@Override
			public void onLastListItem() {
			}

			@Override
			public void onChoiceStarted() {
			}

			@Override
			public void onChoiceEnded() {
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
			}
		});
	}

	private void initData() {
		// Key is userId + "2" + "demand", e.g. user 15 gives "152demand"; the set size is the
		// badge number.
		Set<String> demandIdSet = sp.getStringSet(sp.getInt("userId", 0) + "2"
				+ "demand", new HashSet<String>());
		if (demandIdSet.size() > 0) {
			mMsgCountText.setText(demandIdSet.size() + "");
			mMsgCountText.setVisibility(View.VISIBLE);
		} else {
			mMsgCountText.setVisibility(View.GONE);
		}

		mPullDownView.setOnPullDownListener(this);
		swipeListView = mPullDownView.getListView();
		swipeListView.setOnItemClickListener(this);
		if (getActivity() != null) {
			swipeListView
					.setOffsetLeft((SystemUtil.getScreenWidth(getActivity())- getActivity().getResources().getDimension(
									R.dimen.msg_delete_right_dis)));
		}
		swipeListView.setSwipeMode(3);

		int unReadCount = 0;
		// Empty so the query starts from the first page; this overrides the null set by onRefresh.
		lastMsgTime = "";
		mMsgList.clear();
		// Column positions are fixed: 0 id, 1 trip, 2 partner, 3 nickname, 4 icon url, 6 content,
		// 7 time, 8 type, 9 role, 10 unread, 12 last message, 13 sex.
		Cursor c = DbHelper.getInstance(getActivity()).findMain(
				sp.getInt("userId", 0) + "", lastMsgTime);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("tripId", c.getString(1));
			m.put("type", c.getString(8));
			m.put("time", c.getString(7));
			m.put("content", c.getString(6));
			m.put("url", c.getString(4));
			m.put("lastMsg", c.getString(12));
			m.put("herUserId", c.getString(2));
			m.put("UserRole", c.getString(9));
			m.put("userNickname", c.getString(3));
			m.put("sex", c.getString(13));
			m.put("id", c.getString(0));
			m.put("unReadCount", c.getInt(10));
			// Unread total plus pending demands decides the red dot on the main activity.
			unReadCount += c.getInt(10);
			mMsgList.add(m);
			c.moveToNext();
		}
		if (unReadCount > 0 || demandIdSet.size() > 0) {
			CarworkMainActivity.mDianImg.setVisibility(View.VISIBLE);
		} else {
			CarworkMainActivity.mDianImg.setVisibility(View.GONE);
		}
		if (mMsgList.size() == 0) {
			mPullDownView.setVisibility(View.GONE);
		} else {
			// Time of the last loaded row is the paging cursor for onMore; a null time becomes the
			// string "null".
			lastMsgTime = mMsgList.getLast().get("time") + "";
			mPullDownView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// Unlike the front-view click, this path leaves the unread count in the database
		// untouched.
		Map<String, String> listItem = (Map<String, String>) ((Adapter) av.getAdapter())
				.getItem(position);
		Intent intent;
		if ("0".equals((String) listItem.get("type"))) {
			FriendInfo info = new FriendInfo();
			info.setNickname((String) listItem.get("userNickname"));
			info.setUserId((String) listItem.get("herUserId"));
			info.setUserIcon((String) listItem.get("url"));
			info.setSex((String) listItem.get("sex"));
			intent = new Intent(getActivity(), SendMessageActivity.class);
			intent.putExtra("info", info);
		} else {
			intent = new Intent(getActivity(), MsgInfoActivity.class);
			intent.putExtra("demandId", (String) listItem.get("tripId"));
		}
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		lastMsgTime = null;
		initData();
		if (getActivity() != null) {
			// A new adapter is set only while attached; otherwise the existing one is just
			// notified.
			adapter = new MsgListAdapter(getActivity(), mMsgList);
			swipeListView.setAdapter(adapter);
		}
		mPullDownView.enableAutoFetchMore(true, 1);
		adapter.notifyDataSetChanged();
		mPullDownView.notifyDidRefresh();
	}

	@Override
	public void onMore() {
		// Appends the rows after lastMsgTime to the current list.
		Cursor c = DbHelper.getInstance(getActivity()).findMain(
				sp.getInt("userId", 0) + "", lastMsgTime);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("tripId", c.getString(1));
			m.put("type", c.getString(8));
			m.put("time", c.getString(7));
			m.put("content", c.getString(6));
			m.put("url", c.getString(4));
			m.put("lastMsg", c.getString(12));
			m.put("herUserId", c.getString(2));
			m.put("UserRole", c.getString(9));
			m.put("userNickname", c.getString(3));
			m.put("sex", c.getString(13));
			m.put("id", c.getString(0));
			m.put("unReadCount", c.getInt(10));
			mMsgList.add(m);
			c.moveToNext();
		}
		// An empty page stops auto fetch and leaves lastMsgTime unchanged, so no further page is
		// requested.
		if (c.getCount() == 0) {
			mPullDownView.enableAutoFetchMore(false, 1);
			// 弹出toask
			SystemUtil.showToask(getActivity(), "没有更多了");
		} else {
			lastMsgTime = mMsgList.getLast().get("time") + "";
			adapter.notifyDataSetChanged();
			mPullDownView.notifyDidMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trip_msg_layout:
			startActivity(new Intent(getActivity(), TripMsgActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		StatService.onPageEnd(getActivity(), "消息（主页面）");
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reloading here makes counts cleared in the detail screens show up on return.
		onRefresh();
		StatService.onPageStart(getActivity(), "消息（主页面）");
		super.onResume();
	}
}
