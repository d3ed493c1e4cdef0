/*
 * Checks carpool requests as the answering driver sees them. Demands are created through the
 * demand helper, and the detail screen is opened by demandId through request, which waits for the
 * detail to load. Answers are then checked against backend state: orders per user from
 * carpool.countOrders, seat counts from getTripInfo, and demand messages from findMyDemands. The
 * tests cover the list, agree and refuse, a full trip, an already answered demand, a closed trip,
 * and the unread set kept in SharedPreferences.
 */
package com.fenbelia.carpool;

import static com.fenbelia.carpool.Carpool.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.MsgInfoActivity;
import com.fenbelia.Orderdetail;
import com.fenbelia.R;
import com.fenbelia.TripMsgActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: carpool requests: list, detail, agree or refuse; the rules of answering. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private static final int LOADING = R.id.msgdetail_loading_layout;

	/**
	 * Opens the detail the way the message list does, by demandId, and returns only once loading
	 * is done so buttons can be clicked at once.
	 */
	private static MsgInfoActivity request(String demandId) {
		MsgInfoActivity info = open(MsgInfoActivity.class, new Intent().putExtra("demandId", demandId));
		shown(info, LOADING);
		return info;
	}

	/**
	 * Always asks as user 13900093011, so it only works in the test that registers that driver.
	 */
	private static String seats(String trip) {
		return AppHost.call(sid("13900093011"), "api.app.trip.getTripInfo", "tripId", trip).getAsJsonObject("trip").get("seatNum").getAsString();
	}

	@Test
	public void theAnswererSeesTheRequestAndAgreeingMakesAnOrderForBoth() {
		int a = AppHost.register("13900093001", PW, "司机甲", "1");
		int b = AppHost.register("13900093002", PW, "乘客乙", "0");
		// The passenger asks for a seat on the driver's trip.
		demand(sid("13900093002"), trip(sid("13900093001"), "1", 45.90, 126.80, T, "20", "3"));

		CarworkMainActivity main = open(CarworkMainActivity.class, AppHost.login("13900093001", PW));
		main.findViewById(R.id.message_img_layout).performClick();
		AppHost.waitFor(() -> main.findViewById(R.id.trip_msg_layout) != null);
		main.findViewById(R.id.trip_msg_layout).performClick();
		TripMsgActivity msgs = open(TripMsgActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = rows(msgs, R.id.pull_down_view, 1);
		assertEquals("乘客乙", first(list, R.id.msgitem_type));
		assertEquals("请求与您拼车", first(list, R.id.msgitem_content));

		list.performItemClick(null, 0, 0);
		MsgInfoActivity info = open(MsgInfoActivity.class, shadowOf(msgs).getNextStartedActivity());
		shown(info, LOADING);
		assertEquals("乘客乙", text(info, R.id.herroute_name));
		info.findViewById(R.id.msgdetail_agree).performClick();
		toast("响应成功");
		assertEquals(View.VISIBLE, info.findViewById(R.id.orderdetail_btn).getVisibility());
		// Agreeing creates one order that counts for both the driver a and the passenger b.
		assertEquals(1, AppHost.backend().carpool.countOrders(a));
		assertEquals(1, AppHost.backend().carpool.countOrders(b));
	}

	@Test
	public void agreeingTakesASeatNoSeatLeftIsRefusedAndCancellingGivesItBack() {
		AppHost.register("13900093011", PW, "司机", "1");
		AppHost.register("13900093012", PW, "乘客甲", "0");
		AppHost.register("13900093013", PW, "乘客乙", "0");
		// A trip with a single seat, so the first agreement fills it.
		String trip = trip(sid("13900093011"), "1", 46.60, 127.50, T, "20", "1");
		String first = demand(sid("13900093012"), trip), second = demand(sid("13900093013"), trip);
		AppHost.login("13900093011", PW);

		MsgInfoActivity agreed = request(first);
		agreed.findViewById(R.id.msgdetail_agree).performClick();
		toast("响应成功");
		// Seat count drops from 1 to 0 once the first request is agreed.
		assertEquals("0", seats(trip));
		MsgInfoActivity full = request(second);
		full.findViewById(R.id.msgdetail_agree).performClick();
		// The second agreement finds no seat and the detail shows the seat-full message.
		AppHost.waitFor(() -> "座位已满".equals(text(full, R.id.msgdetail_completed)));

		agreed.findViewById(R.id.orderdetail_btn).performClick();
		Orderdetail order = open(Orderdetail.class, shadowOf(agreed).getNextStartedActivity());
		shown(order, R.id.orderdetail_loading_layout);
		// Cancelling the agreed order frees its seat, so the count goes back from 0 to 1.
		order.findViewById(R.id.orderdetail_quxiao).performClick();
		toast("订单处理成功");
		assertEquals("订单已取消", text(order, R.id.orderdetail_completed));
		assertEquals("1", seats(trip));
	}

	@Test
	public void answeredAndClosedRequestsAreRefusedAndRefusingMakesNoOrder() {
		AppHost.register("13900093021", PW, "司机", "1");
		int p = AppHost.register("13900093022", PW, "乘客", "0");
		String d = sid("13900093021"), ps = sid("13900093022");
		String closed = trip(d, "1", 46.80, 127.70, T, "20", "3");
		// late is asked on the trip that is then closed, so it is still open when the driver looks
		// at it.
		String refused = demand(ps, trip(d, "1", 46.80, 127.70, T, "20", "3")), late = demand(ps, closed);
		AppHost.call(d, "api.app.trip.closeMyTrip", "tripId", closed);
		AppHost.login("13900093021", PW);

		// Two screens on the same demand, so the second still offers agree after the first has
		// refused.
		MsgInfoActivity once = request(refused), twice = request(refused);
		once.findViewById(R.id.msgdetail_refuse).performClick();
		toast("响应成功");
		twice.findViewById(R.id.msgdetail_agree).performClick();
		// The backend rejects the second answer and the screen shows the already-handled message.
		AppHost.waitFor(() -> "该请求已处理".equals(text(twice, R.id.msgdetail_completed)));
		MsgInfoActivity shut = request(late);
		shut.findViewById(R.id.msgdetail_agree).performClick();
		// Agreeing to a request on a closed trip is refused with the trip-closed message.
		AppHost.waitFor(() -> "行程已关闭".equals(text(shut, R.id.msgdetail_completed)));
		// Neither the refusal nor the two rejected answers created an order for the passenger.
		assertEquals(0, AppHost.backend().carpool.countOrders(p));
		// The refused demand carries the refusal notice shown to the passenger.
		assertEquals("对方已拒绝您的拼车请求", AppHost.call(ps, "api.app.demand.findMyDemands")
				.getAsJsonArray("demands").get(1).getAsJsonObject().get("sysMsg").getAsString());
	}

	@Test
	public void openingARequestTakesOnlyItFromTheUnreadSet() {
		int d = AppHost.register("13900093031", PW, "司机", "1");
		AppHost.register("13900093032", PW, "乘客甲", "0");
		AppHost.register("13900093033", PW, "乘客乙", "0");
		String trip = trip(sid("13900093031"), "1", 46.90, 127.80, T, "20", "3");
		String seen = demand(sid("13900093032"), trip), other = demand(sid("13900093033"), trip);
		AppHost.login("13900093031", PW);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The unread set is kept under the user id followed by "2demand" and holds demand ids.
		sp.edit().putStringSet(d + "2demand", new HashSet<String>(Arrays.asList(seen, other))).commit();

		request(seen);
		// Opening seen removes only that id; other stays unread.
		assertEquals(Collections.singleton(other), sp.getStringSet(d + "2demand", null));
	}
}
