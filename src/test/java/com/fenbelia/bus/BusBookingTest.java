/*
 * Drives bus booking through Robolectric: from the home screen to a city's line list and one
 * line's detail, then through shift and return-turn choice to the payment screen, checking shown
 * texts, prices and the order the backend stores. The helper line opens and checks the first
 * line's detail, and the first three tests start from it; pay waits until the payment screen is
 * started and ready; order reads the order back through the orderId extra the payment screen was
 * started with. Payment is answered as failed unless a test switches WXAPIFactory's answer on, and
 * unpaid switches it off again after each test.
 */
package com.fenbelia.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.BusOrdersActivity;
import com.fenbelia.BusTicketsActivity;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.OrderSelectedDatesActivity;
import com.fenbelia.R;
import com.fenbelia.SelectConponActivity;
import com.fenbelia.SelectShiftActivity;
import com.fenbelia.fresh.activity.BusDetailsActivity;
import com.fenbelia.fresh.activity.CommunityBusActivity;
import com.fenbelia.fresh.entity.DateRangeEntity;
import com.fenbelia.view.PullDownView;
import com.fenbelia.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20 (bus lines of a city for a date, a line's detail) and J21 (book, confirm with a coupon, pay, cancel). */
@RunWith(RobolectricTestRunner.class)
public class BusBookingTest {

	/**
	 * The answer is set through a static call, so it outlives a single test; resetting it here
	 * keeps a test that sets it to true from making later tests pay.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.answerPaidForTest(false);
	}

	/** Home's start-location row → the city's lines for today → the first line's detail. */
	private static BusDetailsActivity line(String mobile) {
		CarworkMainActivity main = Bus.main(mobile);
		main.findViewById(R.id.home_startlocation_layout).performClick();
		CommunityBusActivity lines = Bus.next(main, CommunityBusActivity.class);
		ViewPager pager = (ViewPager) lines.findViewById(R.id.view_filter_pager);
		// Both conditions are needed because list goes through pager.getChildAt(0), which is null
		// until the pager has a page.
		AppHost.waitFor(() -> pager.getChildCount() > 0 && list(pager).getChildCount() > 0);
		ListView list = list(pager);
		assertTrue(((TextView) lines.findViewById(R.id.title_muddle_text)).getText().toString().startsWith("北京 "));
		// Seven lines are expected for this city on today's date from the backend's seed data.
		assertEquals(7, list.getCount());
		assertEquals("望京SOHO", Bus.text(list.getChildAt(0), R.id.tv_community_bus_start));
		assertEquals("07:30 出发", Bus.text(list.getChildAt(0), R.id.start_time_textview));
		list.performItemClick(list.getChildAt(0), 0, 0);
		BusDetailsActivity detail = Bus.next(lines, BusDetailsActivity.class);
		// The car number is empty until the detail request has answered, so its text marks the
		// detail as loaded.
		AppHost.waitFor(() -> Bus.text(detail, R.id.text_car_number).length() > 0);
		assertEquals("望京SOHO", Bus.text(detail, R.id.start_location_textview));
		assertEquals("12.0", Bus.text(detail, R.id.tv_bus_money));
		// Each day view carries a Date tag; it is turned into a LocalDate in the system zone so it
		// can be compared, in order, with the presell dates.
		List<LocalDate> offered = new ArrayList<LocalDate>();
		for (TextView day : Bus.days(detail)) {
			offered.add(LocalDate.ofInstant(((Date) day.getTag()).toInstant(), ZoneId.systemDefault()));
		}
		assertEquals(Bus.presell(), offered);
		return detail;
	}

	private static ListView list(ViewPager pager) {
		return (ListView) pager.getChildAt(0).findViewById(R.id.shift_bus_listview);
	}

	/**
	 * Booking answers asynchronously, so the started activity is awaited first; the enabled
	 * confirm button is then taken as the payment screen being ready.
	 */
	private static WXPayEntryActivity pay(android.app.Activity from) {
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		WXPayEntryActivity pay = Bus.next(from, WXPayEntryActivity.class);
		AppHost.waitFor(() -> pay.findViewById(R.id.btn_confirm).isEnabled());
		return pay;
	}

	private static JsonObject order(WXPayEntryActivity pay) {
		// The orderId extra falls back to 0 when absent and is sent as a string, like every
		// parameter of AppHost.call.
		return AppHost.call(Bus.sid(), "api.app.bus.order.getOrder", "orderId", pay.getIntent().getIntExtra("orderId", 0) + "")
				.getAsJsonObject("order");
	}

	@Test
	public void aLineOfTheCityIsBookedOneWayThenCancelled() {
		BusDetailsActivity detail = line("13900021001");
		// Two clicks turn all dates on and then off again, so the booking below has no date picked
		// and must be refused with a toast and no new screen.
		View all = detail.findViewById(R.id.cb_select_all);
		all.performClick();
		all.performClick();
		detail.findViewById(R.id.yuding).performClick();
		assertEquals("请选择乘车日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).peekNextStartedActivity());

		List<TextView> days = Bus.days(detail);
		days.get(0).performClick();
		days.get(1).performClick();
		detail.findViewById(R.id.add_seatnum).performClick();
		// Two days with one extra seat give 2 days × 2 seats × 12.0 = 48.0, the total checked
		// below.
		detail.findViewById(R.id.yuding).performClick();
		WXPayEntryActivity pay = pay(detail);
		assertEquals("共2天", Bus.text(pay, R.id.tv_date_count));
		assertEquals("2座", Bus.text(pay, R.id.tv_seat_count));
		assertEquals("48.0", Bus.text(pay, R.id.tv_total_money));
		// No return line was chosen, so the return row stays hidden.
		assertEquals(View.GONE, pay.findViewById(R.id.rl_back_line).getVisibility());

		// The title's right button cancels the order: the screen finishes, the orders list is
		// started, and the backend holds status "2" for the order.
		pay.findViewById(R.id.title_right_button).performClick();
		AppHost.waitFor(() -> pay.isFinishing());
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(BusOrdersActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", order(pay).get("orderStatus").getAsString());
	}

	@Test
	public void aShiftWithItsReturnOverDatesOfTwoMonthsIsPaidWithACoupon() throws Exception {
		BusDetailsActivity detail = line("13900021002");
		// A coupon worth 5 is seeded before the coupon list is opened, so that list will hold
		// exactly this one row.
		Bus.coupon("FBLBUS2100200001", 5);
		detail.findViewById(R.id.btn_select_shift).performClick();
		SelectShiftActivity shift = Bus.next(detail, SelectShiftActivity.class);
		ListView turns = (ListView) shift.findViewById(R.id.shift_listview);
		AppHost.waitFor(() -> shift.findViewById(R.id.select_turn_loading_layout).getVisibility() == View.GONE);
		assertEquals("国贸地铁站", Bus.text(turns.getChildAt(1), R.id.start_location_textview));
		// Row 1 is the turn starting at 国贸地铁站; it is picked as the return turn before the dates.
		turns.getChildAt(1).findViewById(R.id.bus_checkbox).performClick();
		shift.findViewById(R.id.btn_confirm).performClick();
		// Confirming with a turn but no date is refused with this toast.
		assertEquals("请选择班次日期", ShadowToast.getTextOfLatestToast());

		Set<Object> picked = new HashSet<Object>();
		// One day is taken from the first month page, then the next page brings the total to
		// three.
		pick(Bus.days(shift), picked, 1);
		shift.findViewById(R.id.tv_month_after).performClick();
		pick(Bus.days(shift), picked, 3);
		// near a month's end the second page may hold fewer days: the rest come from the first
		shift.findViewById(R.id.tv_month_before).performClick();
		pick(Bus.days(shift), picked, 3);
		shift.findViewById(R.id.btn_confirm).performClick();
		WXPayEntryActivity pay = pay(shift);
		assertEquals("共3天", Bus.text(pay, R.id.tv_date_count));
		// Three days cost 72.0, that is 24.0 a day for the shift with its return, against 12.0 a
		// seat-day for the one-way booking above.
		assertEquals("72.0", Bus.text(pay, R.id.tv_total_money));
		assertEquals("18:00 出发", Bus.text(pay, R.id.tv_start_time_back));
		// Tapping the day count opens the list of chosen dates, which must show all three as
		// picked.
		pay.findViewById(R.id.tv_date_count).performClick();
		OrderSelectedDatesActivity dates = Bus.next(pay, OrderSelectedDatesActivity.class);
		assertEquals(3, Bus.days(dates, true).size());

		pay.findViewById(R.id.coupon_layout).performClick();
		SelectConponActivity coupons = Bus.next(pay, SelectConponActivity.class);
		ListView rows = (ListView) coupons.findViewById(R.id.listview);
		AppHost.waitFor(() -> rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppHost.waitFor(() -> coupons.isFinishing());
		// Bus.back hands the finished coupon screen's result to the payment screen, which then
		// takes 5 off: 72.0 − 5 = 67.0.
		Bus.back(pay, coupons);
		assertEquals("67.0", Bus.text(pay, R.id.tv_total_money));

		// With the payment answered as failed, the button comes back enabled, a toast tells of the
		// unfinished payment and the order stays at status "0".
		pay.findViewById(R.id.btn_confirm).performClick();
		AppHost.waitFor(() -> pay.findViewById(R.id.btn_confirm).isEnabled());
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0", order(pay).get("orderStatus").getAsString());

		// Now the payment is answered as paid, so the same button finishes the screen and opens
		// the tickets with the success banner.
		WXAPIFactory.answerPaidForTest(true);
		pay.findViewById(R.id.btn_confirm).performClick();
		AppHost.waitFor(() -> pay.isFinishing());
		BusTicketsActivity tickets = Bus.next(pay, BusTicketsActivity.class);
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.ll_pay_success).getVisibility());
		AppHost.waitFor(() -> ((PullDownView) tickets.findViewById(R.id.myticket_listview)).getListView().getChildCount() == 2);
		// The stored payment must equal the discounted 67.0 exactly, with a delta of 0.
		assertEquals(67.0, order(pay).get("payMent").getAsDouble(), 0);
	}

	/**
	 * Clicks days in list order until picked holds upTo tags; Set.add returns false for a tag
	 * already seen, so a day picked on an earlier page is not clicked again. With one tag already
	 * held and upTo 3, only the first two new days are clicked; once the set is full, add is no
	 * longer called.
	 */
	private static void pick(List<TextView> days, Set<Object> picked, int upTo) {
		for (TextView d : days) {
			if (picked.size() < upTo && picked.add(d.getTag())) {
				d.performClick();
			}
		}
	}

	/** SelectShiftActivity's return turns: more turns join the list, and the one picked among them is booked. */
	@Test
	public void aReturnTurnPickedAmongMoreTurnsIsTheOneBooked() {
		BusDetailsActivity detail = line("13900021003");
		detail.findViewById(R.id.btn_select_shift).performClick();
		SelectShiftActivity shift = Bus.next(detail, SelectShiftActivity.class);
		ListView turns = (ListView) shift.findViewById(R.id.shift_listview);
		AppHost.waitFor(() -> shift.findViewById(R.id.select_turn_loading_layout).getVisibility() == View.GONE);
		// Tapping more loads further turns; four rows are awaited, and after one is checked the
		// list shrinks to three.
		shift.findViewById(R.id.more_turn_layout).performClick();
		AppHost.waitFor(() -> turns.getCount() == 4);
		// The list shows the time with three spaces, while the payment screen below shows it with
		// one; both forms are pinned.
		assertEquals("18:40   出发", Bus.text(turns.getChildAt(2), R.id.start_time_textview));
		turns.getChildAt(2).findViewById(R.id.bus_checkbox).performClick();
		AppHost.waitFor(() -> turns.getCount() == 3);
		Bus.days(shift).get(0).performClick();
		shift.findViewById(R.id.btn_confirm).performClick();
		WXPayEntryActivity pay = pay(shift);
		// The payment screen must show the picked 18:40 turn as the return, not the 18:00 one of
		// the earlier test.
		assertEquals("18:40 出发", Bus.text(pay, R.id.tv_start_time_back));
	}

	/** SelectShiftActivity on a line without return turns: more, then collapse, then the shift alone is booked. */
	@Test
	public void aLineWithoutReturnTurnsIsBookedAfterMoreAndCollapse() {
		Bus.main("13900021004");
		SelectShiftActivity shift = shift(106);
		AppHost.waitFor(() -> shift.findViewById(R.id.select_turn_loading_layout).getVisibility() == View.GONE);
		ListView turns = (ListView) shift.findViewById(R.id.shift_listview);
		// The count may not change on this line, so the reload after more is detected by the
		// wrapped adapter being a new object.
		Object before = ((HeaderViewListAdapter) turns.getAdapter()).getWrappedAdapter();
		shift.findViewById(R.id.more_turn_layout).performClick();
		AppHost.waitFor(() -> ((HeaderViewListAdapter) turns.getAdapter()).getWrappedAdapter() != before);
		// Collapsing back to the single turn leaves only the shift, so the booking below has one
		// day and no return row.
		shift.findViewById(R.id.one_turn_layout).performClick();
		shift.findViewById(R.id.tv_month_after).performClick();
		Bus.days(shift).get(0).performClick();
		shift.findViewById(R.id.btn_confirm).performClick();
		WXPayEntryActivity pay = pay(shift);
		assertEquals("共1天", Bus.text(pay, R.id.tv_date_count));
		assertEquals(View.GONE, pay.findViewById(R.id.rl_back_line).getVisibility());
	}

	/** SelectShiftActivity opened offline loads its shift once the network is back and reload is tapped. */
	@Test
	public void theShiftsOpenedOfflineLoadOnReload() {
		Bus.main("13900021005");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network is saved and then removed, so the screen opened next fails its load
		// and offers the reload button.
		shadowOf(cm).setActiveNetworkInfo(null);
		SelectShiftActivity shift = shift(101);
		assertEquals(View.VISIBLE, shift.findViewById(R.id.reload_button).getVisibility());
		// The same NetworkInfo object is put back, so the reload below runs online.
		shadowOf(cm).setActiveNetworkInfo(online);
		shift.findViewById(R.id.reload_button).performClick();
		AppHost.waitFor(() -> shift.findViewById(R.id.select_turn_loading_layout).getVisibility() == View.GONE);
		ListView turns = (ListView) shift.findViewById(R.id.shift_listview);
		assertEquals("望京SOHO", Bus.text(turns.getChildAt(0), R.id.start_location_textview));
	}

	/**
	 * Builds SelectShiftActivity directly for a line id, with today's date and the presell range
	 * from the backend; the extra keys, including "dateRangeEntit", are the ones the screen reads.
	 * Both callers log in through Bus.main first, since the range is fetched with Bus.sid().
	 */
	private static SelectShiftActivity shift(int lineId) {
		JsonObject range = AppHost.call(Bus.sid(), "api.app.bus.getPresellDate").getAsJsonObject("dateRange");
		DateRangeEntity dates = new DateRangeEntity();
		dates.setStartDate(range.get("startDate").getAsString());
		dates.setEndDate(range.get("endDate").getAsString());
		return Robolectric.buildActivity(SelectShiftActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectShiftActivity.class).putExtra("lineId", lineId)
						.putExtra("selectDate", LocalDate.now().toString()).putExtra("dateRangeEntit", dates)).setup().get();
	}
}
