/*
 * Robolectric tests of the bus orders and tickets screens reached from the home screen's mine tab.
 * Each test seeds its own orders for its logged-in user through order, which calls the backend's
 * addOrder and, for paid ones, markPaid, then opens a screen through mine and waits for rows
 * through rows. picked and dayNumbers both reduce a calendar's state or a list of LocalDates to
 * day-of-month strings, so a month shown on screen can be compared with the seeded days. qr reads
 * a QR code image back to its text with ZXing. Several tests take the active network away and put
 * it back to check the reload paths.
 */
package com.fenbelia.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.BusOrderDetailsActivity;
import com.fenbelia.BusOrdersActivity;
import com.fenbelia.BusTicketsActivity;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.R;
import com.fenbelia.SelectShiftActivity;
import com.fenbelia.SingleBillActivity;
import com.fenbelia.fresh.activity.ShowStartLocationActivity;
import com.fenbelia.ticket.activity.MonthTicketInfoActivity;
import com.fenbelia.view.PullDownView;
import com.fenbelia.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J22 (bus orders, an order's detail, order again) and J23 (day and month tickets with QR codes, boarding place). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusOrdersTest {

	/** The test's seed: an order placed for the logged-in user; paid through the backend's markPaid. */
	private static int order(String lineId, String backLineId, int seats, List<LocalDate> days, boolean paid) {
		// The days are joined into one comma-separated string of ISO dates, the form the backend's
		// turnDate takes.
		String dates = days.stream().map(LocalDate::toString).collect(Collectors.joining(","));
		// An empty backLineId places a one-way order.
		int id = AppHost.call(Bus.sid(), "api.app.bus.order.addOrder", "lineId", lineId, "backLineId", backLineId,
				"seatNum", seats + "", "turnDate", dates).get("orderId").getAsInt();
		if (paid) {
			AppHost.backend().buses.markPaid(id);
		}
		return id;
	}

	/**
	 * Switches to the mine tab and runs the main looper until idle, so the tab's rows are in place
	 * before one is clicked; the screen the row starts is then built through Bus.next.
	 */
	private static <T extends Activity> T mine(CarworkMainActivity main, int row, Class<T> type) {
		main.findViewById(R.id.mine_img_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return Bus.next(main, type);
	}

	private static ListView rows(Activity a, int id) {
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	/** Day numbers the calendar shows picked. */
	private static List<String> picked(Activity a) {
		// Order follows Bus.days, and the texts are the day numbers as the calendar writes them.
		List<String> out = new ArrayList<String>();
		for (TextView day : Bus.days(a, true)) {
			out.add(day.getText().toString());
		}
		return out;
	}

	/**
	 * Keeps only the days of the given month, as numbers without leading zeros: days on the 3rd of
	 * this month and the 28th of the next give ["3"] for this month.
	 */
	private static List<String> dayNumbers(List<LocalDate> days, YearMonth month) {
		List<String> out = new ArrayList<String>();
		for (LocalDate d : days) {
			if (YearMonth.from(d).equals(month)) {
				out.add(d.getDayOfMonth() + "");
			}
		}
		return out;
	}

	/**
	 * Needs real pixels, which is why the class runs in native graphics mode; decoding throws and
	 * fails the test when no QR code is found.
	 */
	private static String qr(View v) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row after row, which is the layout
		// RGBLuminanceSource expects.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void ordersShowTheirStateAndAPaidOrdersDetailItsDatesByMonth() {
		CarworkMainActivity main = Bus.main("13900022001");
		// The first and last presell days are taken, so a paid order's dates fall across the
		// calendar's first and, where the range spans two, its next month.
		List<LocalDate> all = Bus.presell(), days = List.of(all.get(0), all.get(all.size() - 1));
		order("101", "102", 1, days, true);
		// The unpaid one-way order is placed second and is expected in row 0, above the paid
		// order.
		int unpaid = order("104", "", 1, days.subList(0, 1), false);
		BusOrdersActivity orders = mine(main, R.id.rl_bus_orders, BusOrdersActivity.class);
		ListView list = rows(orders, R.id.busorder_listview);
		AppHost.waitFor(() -> list.getChildCount() == 2);
		assertEquals(unpaid + "", Bus.text(list.getChildAt(0), R.id.tv_order_no));
		assertEquals("待支付", Bus.text(list.getChildAt(0), R.id.btn_action));
		// The one-way order shows no return section, while the paid order below shows its return
		// start.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rl_center_back).getVisibility());
		assertEquals("已支付", Bus.text(list.getChildAt(1), R.id.btn_action));
		assertEquals("国贸地铁站", Bus.text(list.getChildAt(1), R.id.tv_start_back));
		// Tapping an unpaid order opens payment for that same order id instead of its detail.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(unpaid, Bus.next(orders, WXPayEntryActivity.class).getIntent().getIntExtra("orderId", 0));

		list.performItemClick(list.getChildAt(1), 1, 1);
		BusOrderDetailsActivity detail = Bus.next(orders, BusOrderDetailsActivity.class);
		AppHost.waitFor(() -> detail.findViewById(R.id.bus_order_detail_loading_layout).getVisibility() == View.GONE);
		// The detail calendar shows only this month's picked days until tv_month_after moves it
		// on.
		assertEquals(dayNumbers(days, YearMonth.now()), picked(detail));
		detail.findViewById(R.id.tv_month_after).performClick();
		assertEquals(dayNumbers(days, YearMonth.now().plusMonths(1)), picked(detail));

		// On a paid order the action button orders again, starting the shift choice for the same
		// line, 101.
		detail.findViewById(R.id.btn_action).performClick();
		AppHost.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(101, Bus.next(detail, SelectShiftActivity.class).getIntent().getIntExtra("lineId", 0));
	}

	@Test
	public void dayTicketsShowAQrCodePerTicketDateByDateAndTheBoardingPlace() throws Exception {
		CarworkMainActivity main = Bus.main("13900022002");
		List<LocalDate> all = Bus.presell();
		// Two seats for two days: one ticket row, and per day one QR code per seat.
		order("101", "", 2, all.subList(0, 2), true);
		BusTicketsActivity tickets = mine(main, R.id.rl_bus_ticket, BusTicketsActivity.class);
		ListView list = rows(tickets, R.id.myticket_listview);
		AppHost.waitFor(() -> list.getChildCount() == 1);
		assertEquals("望京SOHO", Bus.text(list.getChildAt(0), R.id.tv_start_location));
		list.performItemClick(list.getChildAt(0), 0, 0);
		SingleBillActivity bill = Bus.next(tickets, SingleBillActivity.class);
		ViewGroup box = (ViewGroup) bill.findViewById(R.id.ll_container);
		// The bill shows one day at a time; each pass checks the shown date and both codes, then
		// moves on with tv_after, which is only enabled on the first day.
		for (int day = 0; day < 2; day++) {
			AppHost.waitFor(() -> bill.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
			assertEquals(all.get(day).toString(), Bus.text(bill, R.id.tv_date_show));
			// The ticket ids of the day's turn come from the backend through the turn id the bill
			// holds, so each QR text can be matched to its ticket in order.
			JsonArray ids = AppHost.call(Bus.sid(), "api.app.bus.ticket.getTicket", "lineId", "101", "turnId",
					bill.turnIDs[day] + "").getAsJsonArray("ticketInfo");
			assertEquals(2, box.getChildCount());
			for (int i = 0; i < 2; i++) {
				assertEquals(ids.get(i).getAsJsonObject().get("ticketId").getAsString(), qr(box.getChildAt(i)));
			}
			assertEquals(day == 0, bill.findViewById(R.id.tv_after).isEnabled());
			if (day == 0) {
				bill.findViewById(R.id.tv_after).performClick();
			}
		}
		// The boarding-place screen loads its own data, so its start text is awaited before the
		// place and car number are checked.
		bill.findViewById(R.id.tv_look_address).performClick();
		ShowStartLocationActivity start = Bus.next(bill, ShowStartLocationActivity.class);
		AppHost.waitFor(() -> Bus.text(start, R.id.start_location_textview).length() > 0);
		assertEquals("望京SOHO", Bus.text(start, R.id.start_location_textview));
		assertEquals("京BK8261", Bus.text(start, R.id.text_car_number));
	}

	@Test
	public void theDayTicketsLateReplyStaysHiddenAfterSwitchingOfflineToMonthTickets() {
		CarworkMainActivity main = Bus.main("13900022009");
		BusTicketsActivity tickets = AppHost.tabLeftOffline(() -> mine(main, R.id.rl_bus_ticket, BusTicketsActivity.class),
				R.id.ticket_month_button);
		// After the switch to the month tab, its loading cover and reload button must both stay
		// visible, rather than any day-ticket rows answered late.
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.myroute_loading_layout).getVisibility());
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.reload_button).getVisibility());
	}

	@Test
	public void aMonthTicketShowsItsQrCodeByMonthWithItsRideDates() throws Exception {
		CarworkMainActivity main = Bus.main("13900022003");
		List<LocalDate> all = Bus.presell();
		int id = order("105", "", 1, all, true);
		BusTicketsActivity tickets = mine(main, R.id.rl_bus_ticket, BusTicketsActivity.class);
		tickets.findViewById(R.id.ticket_month_button).performClick();
		ListView list = rows(tickets, R.id.myticket_listview);
		// Waiting for the loading cover as well as the row keeps the click from landing before the
		// month tab has finished loading.
		AppHost.waitFor(() -> list.getChildCount() == 1 && tickets.findViewById(R.id.myroute_loading_layout).getVisibility() == View.GONE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		MonthTicketInfoActivity month = Bus.next(tickets, MonthTicketInfoActivity.class);
		AppHost.waitFor(() -> month.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		YearMonth first = YearMonth.from(all.get(0)), last = YearMonth.from(all.get(all.size() - 1));
		assertEquals(first.format(DateTimeFormatter.ofPattern("yyyy年MM月")), Bus.text(month, R.id.tv_date_show));
		// The QR text joins M, the order id, the line id and the month's six digits of year and
		// month: order 7 gives "M7-105-" and then those digits.
		assertEquals("M" + id + "-105-" + first.format(DateTimeFormatter.ofPattern("yyyyMM")), qr(month.getWindow().getDecorView()));
		month.findViewById(R.id.ll_select_date).performClick();
		assertEquals(dayNumbers(all, first), picked(month));
		// Only when the presell range spans two months is there a second month to step to.
		if (!first.equals(last)) {
			month.findViewById(R.id.tv_after).performClick();
			assertEquals(last.format(DateTimeFormatter.ofPattern("yyyy年MM月")), Bus.text(month, R.id.tv_date_show));
			assertEquals("M" + id + "-105-" + last.format(DateTimeFormatter.ofPattern("yyyyMM")), qr(month.getWindow().getDecorView()));
		}

		BusOrdersActivity orders = mine(main, R.id.rl_bus_orders, BusOrdersActivity.class);
		ListView list2 = rows(orders, R.id.busorder_listview);
		AppHost.waitFor(() -> list2.getChildCount() == 1);
		list2.performItemClick(list2.getChildAt(0), 0, 0);
		BusOrderDetailsActivity detail = Bus.next(orders, BusOrderDetailsActivity.class);
		AppHost.waitFor(() -> detail.findViewById(R.id.bus_order_detail_loading_layout).getVisibility() == View.GONE);
		// A month-ticket order's detail shows no action button, so it offers no ordering again.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_action).getVisibility());
		List<String> rides = dayNumbers(all, first);
		// dayNumbers answers a mutable list, so the last month's days can be appended; the detail
		// is expected to show both months' picked days in that one list.
		rides.addAll(first.equals(last) ? List.of() : dayNumbers(all, last));
		assertEquals(rides, picked(detail));
	}

	@Test
	public void ticketsOpenedOfflineShowOnAPullDownOnceOnline() {
		CarworkMainActivity main = Bus.main("13900022004");
		order("101", "", 1, Bus.presell().subList(0, 1), true);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The network is gone while the tickets screen opens, so its first load fails; the network
		// is then restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		BusTicketsActivity tickets = mine(main, R.id.rl_bus_ticket, BusTicketsActivity.class);
		shadowOf(cm).setActiveNetworkInfo(net);
		// onRefresh is the pull-down's callback, called directly here; once online it must bring
		// the row in.
		tickets.onRefresh();
		ListView list = rows(tickets, R.id.myticket_listview);
		AppHost.waitFor(() -> list.getChildCount() == 1);
		assertEquals("望京SOHO", Bus.text(list.getChildAt(0), R.id.tv_start_location));
	}

	@Test
	public void reloadAfterOrderingAgainOfflineOrdersAgainWithoutRepeatingTheLines() {
		CarworkMainActivity main = Bus.main("13900022005");
		order("101", "102", 1, Bus.presell().subList(0, 1), true);
		BusOrdersActivity orders = mine(main, R.id.rl_bus_orders, BusOrdersActivity.class);
		ListView list = rows(orders, R.id.busorder_listview);
		AppHost.waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		BusOrderDetailsActivity detail = Bus.next(orders, BusOrderDetailsActivity.class);
		View loading = detail.findViewById(R.id.bus_order_detail_loading_layout);
		AppHost.waitFor(() -> loading.getVisibility() == View.GONE);
		LinearLayout lines = (LinearLayout) detail.findViewById(R.id.bus_order_item_layout);
		// The number of line rows before the failed order-again is kept to check that the reload
		// does not add them a second time.
		int shown = lines.getChildCount();
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Ordering again while offline fails and leaves the reload button, which is tapped after
		// the network returns.
		detail.findViewById(R.id.btn_action).performClick();
		shadowOf(cm).setActiveNetworkInfo(net);
		detail.findViewById(R.id.reload_button).performClick();
		AppHost.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(shown, lines.getChildCount());
		assertEquals(101, Bus.next(detail, SelectShiftActivity.class).getIntent().getIntExtra("lineId", 0));
	}
}
