/*
 * Tests the go-to-work and off-work trips end to end: open the viewer from the main screen's "+"
 * chooser, which for a user without that trip finishes at once and starts the editor, then fill,
 * save and reopen it. Saved state is checked in the viewer's labels, through the backend's
 * getWorkTrip, and in default shared preferences keyed by the user id. open and fill wait for
 * loading layouts before acting, and save captures the toast before waiting for the editor to
 * finish.
 */
package com.fenbelia.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.EditGoOffworkActivity;
import com.fenbelia.EditGoworkActivity;
import com.fenbelia.Getoffwork;
import com.fenbelia.GoworkActivity;
import com.fenbelia.R;
import com.fenbelia.Remark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the go-to-work and off-work trips: made in the editor, viewed, closed and reopened. */
@RunWith(RobolectricTestRunner.class)
public class CommuteTripTest {

	/** Taps "+" on the main screen, then go-to-work or off-work in its chooser; answers the screen. */
	private static <T extends Activity> T open(CarworkMainActivity main, int choice, Class<T> type) {
		// The chooser is a popup, so the choice is looked up in the latest popup window.
		main.findViewById(R.id.add_img_layout).performClick();
		TripHelp.popup(choice).performClick();
		T screen = TripHelp.next(type);
		// The wait ends on either outcome the tests expect: the viewer finishing because there is
		// no trip yet, or its loading layout hiding once the trip has loaded.
		AppHost.waitFor(() -> screen.isFinishing() || screen.findViewById(R.id.gowork_loading_layout).getVisibility() == View.GONE);
		return screen;
	}

	/** Sets start, end and the time the picker offers; a missing time is refused first. */
	private static void fill(Activity edit, String from, String to) {
		// The editor loads first; places are only picked after its loading layout is gone.
		AppHost.waitFor(() -> edit.findViewById(R.id.gowork_loading_layout).getVisibility() == View.GONE);
		TripHelp.pick(edit, R.id.gowork_start_layout, from);
		TripHelp.pick(edit, R.id.gowork_endloc_layout, to);
		// With both places set but no time, saving is refused with this toast, so the refusal is
		// checked before a time is chosen.
		assertEquals("请设置终时间", TripHelp.toastAfter(() -> edit.findViewById(R.id.title_right_button).performClick()));
		edit.findViewById(R.id.gooffwork_departure_time_layout).performClick();
		// Confirming the picker unchanged keeps the time it offers: later 08:00:00 for go-to-work
		// and 18:00:00 for off-work.
		TripHelp.popup(R.id.sure_starttime).performClick();
	}

	private static String work(String sid, String key) {
		// Reads one field of the ON_WORK trip as a string; isClose reads "1" when closed and "0"
		// when open.
		return AppHost.call(sid, "api.app.trip.getWorkTrip", "tripType", "ON_WORK").getAsJsonObject("workTrip").get(key).getAsString();
	}

	private static String save(Activity edit) {
		// The toast is taken before waiting, since saving also closes the editor.
		String toast = TripHelp.toastAfter(() -> edit.findViewById(R.id.title_right_button).performClick());
		AppHost.waitFor(edit::isFinishing);
		return toast;
	}

	@Test
	public void goToWorkTripIsMadeViewedClosedAndReopened() {
		TripHelp.user("13900008121", "沪B54321");
		CarworkMainActivity main = TripHelp.main("13900008121");
		// With no go-to-work trip yet the viewer finishes at once, and the editor is the next
		// started screen.
		assertTrue(open(main, R.id.home_gowork_imageview, GoworkActivity.class).isFinishing());
		EditGoworkActivity edit = TripHelp.next(EditGoworkActivity.class);
		fill(edit, "国贸", "中关村");
		// Two weekday chips; the viewer later lists them as "一，三".
		edit.findViewById(R.id.tv_zhouyi).performClick();
		edit.findViewById(R.id.tv_zhousan).performClick();
		edit.findViewById(R.id.release_role_siji_button).performClick();
		// Two taps take the seat count to the 3 the viewer shows.
		edit.findViewById(R.id.add_seatnum).performClick();
		edit.findViewById(R.id.add_seatnum).performClick();
		((EditText) edit.findViewById(R.id.gowork_tv_newPrice)).setText("15");
		edit.findViewById(R.id.gowork_remark_layout).performClick();
		Remark remark = TripHelp.next(Remark.class);
		((EditText) remark.findViewById(R.id.under_write_edit)).setText("七点半出门");
		remark.findViewById(R.id.back).performClick();
		TripHelp.back(edit, remark);
		assertEquals("保存成功", save(edit));

		GoworkActivity trip = open(main, R.id.home_gowork_imageview, GoworkActivity.class);
		assertEquals("国贸", TripHelp.text(trip, R.id.gowork_info_tripinfo_start));
		assertEquals("中关村", TripHelp.text(trip, R.id.gowork_info_tripinfo_end));
		assertEquals("周期：一，三", TripHelp.text(trip, R.id.gowork_info_zhouqi));
		assertEquals("08:00:00出发", TripHelp.text(trip, R.id.gowork_info_time_textview));
		assertEquals("15", TripHelp.text(trip, R.id.tripinfo_price_textview));
		assertEquals("座位:3", TripHelp.text(trip, R.id.tripinfo_seat_textview));
		// The plate is the car TripHelp.user registered for this user.
		assertEquals("沪B54321", TripHelp.text(trip, R.id.tripinfo_car_code));
		String sid = TripHelp.session("13900008121");
		assertEquals("七点半出门", work(sid, "remark"));

		// img_opn toggles: the first tap closes the trip and the second reopens it, each confirmed
		// by toast and by the backend's isClose.
		assertEquals("关闭成功", TripHelp.toastAfter(() -> trip.findViewById(R.id.img_opn).performClick()));
		assertEquals("1", work(sid, "isClose"));
		assertEquals("开启成功", TripHelp.toastAfter(() -> trip.findViewById(R.id.img_opn).performClick()));
		assertEquals("0", work(sid, "isClose"));
	}

	@Test
	public void offWorkTripIsKeptApartFromTheGoToWorkTrip() {
		TripHelp.user("13900008122", null);
		CarworkMainActivity main = TripHelp.main("13900008122");
		open(main, R.id.home_getoffwork_imageview, Getoffwork.class);
		EditGoOffworkActivity edit = TripHelp.next(EditGoOffworkActivity.class);
		fill(edit, "中关村", "国贸");
		assertEquals("保存成功", save(edit));

		Getoffwork trip = open(main, R.id.home_getoffwork_imageview, Getoffwork.class);
		assertEquals("中关村", TripHelp.text(trip, R.id.gowork_info_tripinfo_start));
		assertEquals("18:00:00出发", TripHelp.text(trip, R.id.gowork_info_time_textview));
		assertEquals("关闭成功", TripHelp.toastAfter(() -> trip.findViewById(R.id.img_opn).performClick()));
		// The stored user id, 0 if absent, prefixes the per-user preference keys read next.
		int me = TripHelp.sp().getInt("userId", 0);
		// Saving the off-work trip stores its start longitude (中关村, 116.3228) under the off-work
		// key, while the go-to-work key stays unset.
		assertEquals("116.3228", TripHelp.sp().getString(me + "offWorkStartLon", null));
		assertNull(TripHelp.sp().getString(me + "goWorkStartLon", null));
		// The go-to-work trip is still empty, so its viewer again finishes at once.
		assertTrue(open(main, R.id.home_gowork_imageview, GoworkActivity.class).isFinishing());
	}
}
