/*
 * Drives the coupon screens end to end under Robolectric. Each test registers a new user, logs in
 * and reaches MyCouponsActivity from the Mine tab of CarworkMainActivity, then acts through the
 * views while AppHost's backend answers the requests. Setup helpers reach into the backend's
 * coupons domain by reflection: they add redeemable codes to its codes map and edit redeemed
 * coupons in its coupons list, so tests can build used or expired coupons that no screen could
 * make. The tests call open, then loaded, and read rows only after that.
 */
package com.fenbelia.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.MyCouponsActivity;
import com.fenbelia.R;
import com.fenbelia.UseRulesActivity;
import com.fenbelia.view.PullDownView;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: coupons (current and history, redeem a code, usage rules). */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/** A new user, logged in, on the main screen. */
	private static CarworkMainActivity login(String mobile) {
		// Registers with the fixed test password and a nickname built from the last two digits of
		// the mobile, e.g. 13900013301 gives 券01; a mobile shorter than nine characters would make
		// substring(9) throw.
		AppHost.register(mobile, "pw1325", "券" + mobile.substring(9), "0");
		// The Intent that AppHost.login returns starts the main screen as the logged-in user, and
		// setup() runs it through create, start and resume.
		return Robolectric.buildActivity(CarworkMainActivity.class, AppHost.login(mobile, "pw1325")).setup().get();
	}

	/** Mine → my coupons. */
	private static MyCouponsActivity open(CarworkMainActivity home) {
		home.findViewById(R.id.mine_img_layout).performClick();
		// Idles the main looper so the Mine tab's content is in place before the coupons entry is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.mine_my_coupons).performClick();
		// The click only records the start request on the shadow, so the test checks its target
		// and builds the activity itself from that same Intent.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MyCouponsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MyCouponsActivity.class, next).setup().get();
	}

	private static void loaded(MyCouponsActivity my) {
		// The loading layout turning GONE is what the tests take as the end of the list request.
		AppHost.waitFor(() -> my.findViewById(R.id.mycoupons_loading_layout).getVisibility() == View.GONE);
	}

	private static ListView rows(MyCouponsActivity my) {
		ListView lv = ((PullDownView) my.findViewById(R.id.mycoupons_listview)).getListView();
		// Idling after fetching the list lets pending layout run, so getChildCount and getChildAt
		// see the current rows.
		shadowOf(Looper.getMainLooper()).idle();
		return lv;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types the code into the redeem dialog and sends it; answers the dialog. */
	private static AlertDialog redeem(MyCouponsActivity my, String code) {
		my.findViewById(R.id.btn_exchange).performClick();
		// The redeem dialog is taken as the latest AlertDialog, so no other dialog may open
		// between the click and this lookup.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.ed_duihuan)).setText(code);
		d.findViewById(R.id.btn_anniu_duihuan).performClick();
		// Returns only once the send button reports enabled, and callers then read the toast or
		// the next dialog at once.
		AppHost.waitFor(() -> d.findViewById(R.id.btn_anniu_duihuan).isEnabled());
		return d;
	}

	/** A field of the backend's coupons domain or of one of its coupons (test setup). */
	private static Field field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's runtime class, not inherited
		// ones, so the names must match that class exactly.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Adds a redeemable code of the test's own. */
	@SuppressWarnings("unchecked")
	private static void code(String code, String type) throws Exception {
		JsonObject o = new JsonObject();
		// Every seeded code carries money 8, the price historyHoldsUsedAndExpiredCoupons later
		// reads from its row.
		o.addProperty("money", 8);
		o.addProperty("type", type);
		o.addProperty("expDate", "2030-01-01");
		((Map<String, JsonObject>) field(AppHost.backend().coupons, "codes").get(AppHost.backend().coupons)).put(code, o);
	}

	/** Redeems the code for the logged-in user (setup); answers the backend's coupon. */
	private static Object own(String code) throws Exception {
		// Redeems through the API with the session the app stored, so the coupon belongs to the
		// user of the latest login.
		AppHost.call(sid(), "api.app.coupon.exchangeCoupon", "activationCode", code);
		List<?> all = (List<?>) field(AppHost.backend().coupons, "coupons").get(AppHost.backend().coupons);
		// Takes the last element of the backend's coupons list as the one just redeemed; an empty
		// list would throw IndexOutOfBoundsException.
		return all.get(all.size() - 1);
	}

	private static String sid() {
		// Falls back to an empty string when no session id is stored.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("sessionId", "");
	}

	@Test
	public void aRedeemedCodeShowsAmongTheCurrentCouponsAndTheRulesPageOpens() throws Exception {
		MyCouponsActivity my = open(login("13900013301"));
		loaded(my);
		// A newly registered user has no coupons, so the no-data layout shows before anything is
		// redeemed.
		assertEquals(View.VISIBLE, my.findViewById(R.id.mycoupons_nodata_layout).getVisibility());
		// This code is not seeded by code(), so the backend must already hold it as redeemable.
		AlertDialog entry = redeem(my, "FBLQ8R3KM2XW7T5A");
		// After a successful redeem the latest AlertDialog is the result message, while the entry
		// dialog must be dismissed.
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("兑换成功，获得10元优惠券", shadowOf(told).getMessage().toString());
		assertFalse(entry.isShowing());
		told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The one-row list is awaited only after the result dialog is confirmed.
		AppHost.waitFor(() -> rows(my).getChildCount() == 1);
		View row = rows(my).getChildAt(0);
		assertEquals("10", text(row, R.id.tv_youhui_price));
		assertEquals("2030-12-31到期", text(row, R.id.tv_youhui_date));
		assertEquals(View.GONE, row.findViewById(R.id.guoqi_youhui_img).getVisibility());

		my.findViewById(R.id.title_right_button).performClick();
		// The rules button's Intent is built into UseRulesActivity, whose WebView loads a page
		// from the app's assets.
		UseRulesActivity rules = Robolectric.buildActivity(UseRulesActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) rules.findViewById(R.id.about_webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/html/shiyong.html", url);
		try (InputStream in = rules.getAssets().open("html/shiyong.html")) {
			// The \A delimiter makes Scanner return the whole stream as one token, so contains
			// searches the full page.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("每个兑换码只能兑换一次"));
		}
	}

	@Test
	public void aCodeGivesOneCouponOnceAndBadCodesAreRefused() throws Exception {
		// This code is seeded and redeemed before the screen opens, so it is already used when the
		// UI sends it again.
		code("FBLTEST13250001A", "coupon");
		CarworkMainActivity home = login("13900013302");
		own("FBLTEST13250001A");
		MyCouponsActivity my = open(home);
		loaded(my);
		// FBL123 has six characters, fewer than the 16 the message asks for.
		redeem(my, "FBL123");
		assertEquals("请输入16位兑换码", ShadowToast.getTextOfLatestToast());
		// A code this user already redeemed is answered as invalid, not as unknown.
		redeem(my, "FBLTEST13250001A");
		assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
		redeem(my, "FBLE2W9ZC4RF6D1N");
		assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
		// A code the backend does not hold gets the separate error message.
		redeem(my, "FBLNOSUCHCODE000");
		assertEquals("兑换码错误", ShadowToast.getTextOfLatestToast());
		// Querying effective coupons through the API confirms that only the setup redemption
		// produced a coupon.
		JsonObject mine = AppHost.call(sid(), "api.app.coupon.findMyCoupons", "isEffective", "1");
		assertEquals(1, mine.getAsJsonArray("coupons").size());
	}

	@Test
	public void historyHoldsUsedAndExpiredCoupons() throws Exception {
		code("FBLTEST13250002B", "coupon");
		code("FBLTEST13250003C", "experience");
		code("FBLTEST13250004D", "coupon");
		CarworkMainActivity home = login("13900013303");
		// Both coupons are redeemed first and then changed in the backend by reflection, since no
		// screen can mark a coupon used or expired.
		Object used = own("FBLTEST13250002B"), expired = own("FBLTEST13250003C");
		field(used, "used").set(used, true);
		field(expired, "expDate").set(expired, "2020-01-01");
		own("FBLTEST13250004D");
		MyCouponsActivity my = open(home);
		loaded(my);
		// Only the unchanged third coupon stays on the current tab.
		assertEquals(1, rows(my).getChildCount());
		assertEquals("8", text(rows(my).getChildAt(0), R.id.tv_youhui_price));
		my.findViewById(R.id.mycoupons_history_button).performClick();
		// The history tab reloads the same list view, so the wait needs both the two rows and the
		// loading layout gone.
		AppHost.waitFor(() -> rows(my).getChildCount() == 2 && my.findViewById(R.id.mycoupons_loading_layout).getVisibility() == View.GONE);
		// The expired coupon is expected first and the used one second.
		View expiredRow = rows(my).getChildAt(0), usedRow = rows(my).getChildAt(1);
		// The experience coupon is drawn with the tiyanquan layout and its own guoqi_tiyan_img
		// marker.
		assertEquals(View.VISIBLE, expiredRow.findViewById(R.id.tiyanquan_layout).getVisibility());
		assertEquals(View.VISIBLE, expiredRow.findViewById(R.id.guoqi_tiyan_img).getVisibility());
		assertEquals(R.drawable.yishiyong, shadowOf(usedRow.findViewById(R.id.guoqi_youhui_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theCurrentTabsLateReplyStaysHiddenAfterSwitchingOfflineToHistory() {
		CarworkMainActivity home = login("13900013305");
		// The helper receives the opening step and the history tab id; afterwards the page must
		// still show the loading layout and reload button, not rows from the current tab's reply.
		MyCouponsActivity my = AppHost.tabLeftOffline(() -> open(home), R.id.mycoupons_history_button);
		assertEquals(View.VISIBLE, my.findViewById(R.id.mycoupons_loading_layout).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.reload_button).getVisibility());
	}

	@Test
	public void reloadAfterALoadWithoutNetworkShowsTheCoupons() {
		CarworkMainActivity home = login("13900013304");
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved for restoring, and setting null makes the app see no
		// connection.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MyCouponsActivity my = open(home);
		assertEquals("网络异常, 请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, my.findViewById(R.id.reload_button).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		my.findViewById(R.id.reload_button).performClick();
		// With the network restored, reload runs the whole load; the new user has no coupons, so
		// the no-data layout shows.
		loaded(my);
		assertEquals(View.VISIBLE, my.findViewById(R.id.mycoupons_nodata_layout).getVisibility());
	}
}
