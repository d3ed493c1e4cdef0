/*
 * Drives the custom bus-line screens under Robolectric against AppHost's backend. openList
 * registers and logs in a user, goes through the Discover tab to CustomListActivity and waits out
 * the first load. row finds a laid-out row by its start and end texts. pullDown synthesizes the
 * refresh gesture and waits for new adapter items. pick completes a SetWorkLine place search and
 * feeds its result back to DiyPathActivity. Tests sign up for lines, check counts after
 * refreshing, propose a line and recover from an offline start.
 */
package com.fenbelia.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.CustomListActivity;
import com.fenbelia.DiyPathActivity;
import com.fenbelia.R;
import com.fenbelia.SetWorkLine;
import com.fenbelia.view.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: custom bus lines (list, sign up, propose one). */
@RunWith(RobolectricTestRunner.class)
public class CustomLinesTest {

	/** Discover → the custom-line list, loaded. */
	private static CustomListActivity openList(String mobile) {
		// The nickname is 定制 plus the mobile's last two digits, e.g. 13900013201 gives 定制01.
		AppHost.register(mobile, "pw1324", "定制" + mobile.substring(9), "1");
		CarworkMainActivity home = Robolectric.buildActivity(CarworkMainActivity.class, AppHost.login(mobile, "pw1324")).setup().get();
		home.findViewById(R.id.find_img_layout).performClick();
		// Idles so the tab's views are in place before the custom-line entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.customlist_layout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CustomListActivity.class.getName(), next.getComponent().getClassName());
		CustomListActivity list = Robolectric.buildActivity(CustomListActivity.class, next).setup().get();
		// Returns only after the loading layout is GONE, so callers can read rows right away.
		AppHost.waitFor(() -> list.findViewById(R.id.custom_loading_layout).getVisibility() == View.GONE);
		return list;
	}

	/** The shown row whose line runs from start to end. */
	private static View row(CustomListActivity list, String start, String end) {
		ListView lv = ((PullDownView) list.findViewById(R.id.custom_listview)).getListView();
		// Idling lets pending layout finish; only laid-out children are searched, so a row out of
		// view is not found and the test fails with the AssertionError below.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (text(v, R.id.start_location_textview).equals(start) && text(v, R.id.end_location_textview).equals(end)) {
				return v;
			}
		}
		throw new AssertionError("no row " + start + "→" + end);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int image(View row) {
		// Compares by the resource id the drawable was created from, as Robolectric's drawable
		// shadow records it.
		return shadowOf(((ImageView) row.findViewById(R.id.baoming_img)).getDrawable()).getCreatedFromResId();
	}

	/** Pulls the list down (the user's refresh) and waits for the reload. */
	private static void pullDown(CustomListActivity list) {
		PullDownView v = (PullDownView) list.findViewById(R.id.custom_listview);
		// The first item is kept by reference, and the wait ends when the adapter's first item is
		// a different object, so the reload must produce new item objects.
		Object before = v.getListView().getAdapter().getItem(0);
		long t = SystemClock.uptimeMillis();
		// Down at y=20, ten moves 38 px apart every 50 ms that reach y=400, then up there at 600
		// ms: a 380 px pull in all.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 20 + 38 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 400, 0));
		AppHost.waitFor(() -> v.getListView().getAdapter().getItem(0) != before);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks a place through SetWorkLine, as DiyPathActivity asked, and hands the answer back. */
	private static void pick(DiyPathActivity diy, int layout, String place) {
		diy.findViewById(layout).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(diy).getNextStartedActivityForResult();
		assertEquals(SetWorkLine.class.getName(), asked.intent.getComponent().getClassName());
		SetWorkLine set = Robolectric.buildActivity(SetWorkLine.class, asked.intent).setup().get();
		AutoCompleteTextView search = (AutoCompleteTextView) set.findViewById(R.id.searchstart);
		search.setText(place);
		// The adapter is only there once the search has answered, so it is awaited before a place
		// is chosen.
		AppHost.waitFor(() -> search.getAdapter() != null);
		// A new ListView on the same adapter is passed as the parent so the item listener can be
		// called directly for position 0, the first suggestion, without showing the dropdown.
		ListView popup = new ListView(set);
		popup.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(popup, null, 0, 0);
		// Choosing a place must finish SetWorkLine, and its result Intent is then delivered to
		// DiyPathActivity as the answer to its startActivityForResult.
		assertTrue(set.isFinishing());
		shadowOf(diy).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
	}

	@Test
	public void signUpRaisesTheCountOnceAndAProposedLineJoinsTheList() {
		CustomListActivity list = openList("13900013201");
		assertEquals("发车时间：07:40", text(row(list, "上地", "望京SOHO"), R.id.start_time_textview));
		// A line without a departure time shows the unset text.
		assertEquals("发车时间：未设置", text(row(list, "亦庄", "中关村"), R.id.start_time_textview));
		list.findViewById(R.id.tip_close).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.tip_layout).getVisibility());

		View shangdi = row(list, "上地", "望京SOHO");
		assertEquals("已报人数：15", text(shangdi, R.id.person_textview));
		shangdi.findViewById(R.id.baoming_img).performClick();
		// Sign-up is awaited by its success toast, after which the row's image must be
		// btn_yibaoming.
		AppHost.waitFor(() -> "报名成功".equals(toast()));
		assertEquals(R.drawable.btn_yibaoming, image(row(list, "上地", "望京SOHO")));
		row(list, "上地", "望京SOHO").findViewById(R.id.baoming_img).performClick();
		// The second tap is refused at once, and the refresh afterwards shows the count raised
		// only once, from 15 to 16.
		assertEquals("该路线您已经报过名啦！", toast());
		pullDown(list);
		assertEquals("已报人数：16", text(row(list, "上地", "望京SOHO"), R.id.person_textview));

		list.findViewById(R.id.title_right_button).performClick();
		DiyPathActivity diy = Robolectric.buildActivity(DiyPathActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Submitting checks start, end and time in that order, with one toast for each missing
		// item.
		diy.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择起点", toast());
		pick(diy, R.id.start_layout, "国贸");
		diy.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择终点", toast());
		pick(diy, R.id.end_layout, "望京");
		diy.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择发车时间", toast());
		diy.findViewById(R.id.time_layout).performClick();
		// The time dialog's hour and minute pickers are set directly and confirmed; the new line
		// later lists 07:30.
		ShadowAlertDialog.getLatestAlertDialog().<NumberPicker>findViewById(R.id.nph).setValue(7);
		ShadowAlertDialog.getLatestAlertDialog().<NumberPicker>findViewById(R.id.npmin).setValue(6);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_starttime).performClick();
		diy.findViewById(R.id.btn_commit).performClick();
		// Submission finishes DiyPathActivity before its toast is checked.
		AppHost.waitFor(diy::isFinishing);
		assertEquals("提交成功", toast());

		pullDown(list);
		// After a refresh the proposed line appears with its proposer already counted and marked
		// as signed up.
		View mine = row(list, "国贸", "望京");
		assertEquals("发车时间：07:30", text(mine, R.id.start_time_textview));
		assertEquals("已报人数：1", text(mine, R.id.person_textview));
		assertEquals(R.drawable.btn_yibaoming, image(mine));
	}

	@Test
	public void aLineTakesEachUserOnceEvenFromAStaleList() {
		CustomListActivity first = openList("13900013202");
		// A second list for the same user is loaded before the sign-up, so its row still offers
		// the sign-up button.
		CustomListActivity stale = Robolectric.buildActivity(CustomListActivity.class).setup().get();
		AppHost.waitFor(() -> stale.findViewById(R.id.custom_loading_layout).getVisibility() == View.GONE);
		// substring(5) drops the five-character count label, e.g. 已报人数：15 gives 15.
		int before = Integer.parseInt(text(row(first, "天通苑", "国贸"), R.id.person_textview).substring(5));
		row(first, "天通苑", "国贸").findViewById(R.id.baoming_img).performClick();
		AppHost.waitFor(() -> "报名成功".equals(toast()));
		row(stale, "天通苑", "国贸").findViewById(R.id.baoming_img).performClick();
		// Signing up again from the stale list fails, and after a refresh the count has risen by
		// one only.
		AppHost.waitFor(() -> "操作失败".equals(toast()));
		pullDown(stale);
		assertEquals("已报人数：" + (before + 1), text(row(stale, "天通苑", "国贸"), R.id.person_textview));
	}

	@Test
	public void reloadAfterAnOfflineStartShowsTheLines() {
		AppHost.register("13900013203", "pw1324", "定制203", "1");
		CarworkMainActivity home = Robolectric.buildActivity(CarworkMainActivity.class, AppHost.login("13900013203", "pw1324")).setup().get();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Built without an Intent while offline, the list shows the reload button.
		CustomListActivity list = Robolectric.buildActivity(CustomListActivity.class).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.reload_button).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		list.findViewById(R.id.reload_button).performClick();
		// Once the network is back, reload runs the full load.
		AppHost.waitFor(() -> list.findViewById(R.id.custom_loading_layout).getVisibility() == View.GONE);
		assertEquals("发车时间：07:20", text(row(list, "天通苑", "国贸"), R.id.start_time_textview));
	}
}
