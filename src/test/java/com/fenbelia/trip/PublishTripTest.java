/*
 * Publishes trips through the release form as passenger and as driver, then checks the detail
 * screen the form opens and the backend's record of the trip. The start is prefilled from the fix
 * TripHelp.main sets, which the form shows as 天安门. Two refusals are covered: a form missing its
 * start or end, and a close attempted by someone other than the publisher.
 */
package com.fenbelia.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenbelia.AppHost;
import com.fenbelia.R;
import com.fenbelia.ReleaseActivity;
import com.fenbelia.RoadInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12: publish a trip from the home page, see it in its detail, close it. */
@RunWith(RobolectricTestRunner.class)
public class PublishTripTest {

	private static String trip(String id, String key) {
		// TripHelp.trip queries through a fresh session that does not log in.
		return TripHelp.trip(id).get(key).getAsString();
	}

	/** Publishes what the form holds and answers the detail screen it opens, loaded. */
	private static RoadInfoActivity publish(ReleaseActivity release) {
		release.findViewById(R.id.release_btn).performClick();
		// The form must finish before its started detail screen is picked up.
		AppHost.waitFor(release::isFinishing);
		RoadInfoActivity info = TripHelp.next(RoadInfoActivity.class);
		AppHost.waitFor(() -> info.findViewById(R.id.gowork_info_loading_layout).getVisibility() == View.GONE);
		return info;
	}

	@Test
	public void passengerPublishesFromTheLocatedStartSeesAndClosesTheTrip() {
		TripHelp.user("13900008101", null);
		TripHelp.main("13900008101").findViewById(R.id.home_fabu_imageview).performClick();
		ReleaseActivity release = TripHelp.next(ReleaseActivity.class);
		// The start comes prefilled from the device fix, with no pick needed.
		assertEquals("天安门", TripHelp.text(release, R.id.release_start_location_textview));
		TripHelp.pick(release, R.id.release_end_layout, "国贸");
		RoadInfoActivity info = publish(release);
		// The tripId extra identifies the trip for the backend checks below.
		String id = info.getIntent().getStringExtra("tripId");
		assertEquals("天安门", TripHelp.text(info, R.id.gowork_info_tripinfo_start));
		assertEquals("国贸", TripHelp.text(info, R.id.gowork_info_tripinfo_end));
		// Nothing in this test sets a price, so 10 is what the form publishes unchanged.
		assertEquals("10", TripHelp.text(info, R.id.tripinfo_price_textview));
		assertEquals("0", trip(id, "publisherRole"));

		// The title button opens a popup holding the close action.
		info.findViewById(R.id.title_right_button).performClick();
		assertEquals("关闭成功", TripHelp.toastAfter(() -> TripHelp.popup(R.id.tripinfo_close).performClick()));
		// A successful close also finishes the detail screen.
		assertTrue(info.isFinishing());
		assertEquals("1", trip(id, "isClose"));
	}

	@Test
	public void driverWithARegisteredCarPublishesSeats() {
		TripHelp.user("13900008102", "沪A12345");
		TripHelp.main("13900008102").findViewById(R.id.home_fabu_imageview).performClick();
		ReleaseActivity release = TripHelp.next(ReleaseActivity.class);
		release.findViewById(R.id.release_role_siji_button).performClick();
		// The seat controls show only after the driver role is chosen.
		AppHost.waitFor(() -> release.findViewById(R.id.release_seat_layout).getVisibility() == View.VISIBLE);
		release.findViewById(R.id.add_seatnum).performClick();
		release.findViewById(R.id.add_seatnum).performClick();
		TripHelp.pick(release, R.id.release_end_layout, "望京");
		RoadInfoActivity info = publish(release);
		assertEquals("沪A12345", TripHelp.text(info, R.id.tripinfo_car_code));
		assertEquals("座位:3", TripHelp.text(info, R.id.tripinfo_seat_textview));
		assertEquals("1", trip(info.getIntent().getStringExtra("tripId"), "publisherRole"));
	}

	@Test
	public void aMissingStartOrEndIsRefused() {
		AppHost.backend();
		// the home page's location before any fix has resolved
		ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class,
				new Intent().putExtra("location", new String[4])).setup().get();
		// A String[4] holds only nulls, so the form has no start and the first refusal names the
		// start; once a start is picked, the refusal names the end.
		assertEquals("请设置起点", TripHelp.toastAfter(() -> release.findViewById(R.id.release_btn).performClick()));
		TripHelp.pick(release, R.id.release_start_layout, "西单");
		assertEquals("请设置终点", TripHelp.toastAfter(() -> release.findViewById(R.id.release_btn).performClick()));
	}

	@Test
	public void onlyThePublisherMayCloseATrip() {
		TripHelp.user("13900008104", null);
		String other = TripHelp.publish(TripHelp.session("13900008104"), "0", "西单");
		TripHelp.user("13900008105", null);
		// TripHelp.main logs the app in as the second user, so the close below is attempted by
		// someone who did not publish.
		TripHelp.main("13900008105");
		// The detail screen is built directly from the other user's trip id.
		RoadInfoActivity info = Robolectric.buildActivity(RoadInfoActivity.class,
				new Intent().putExtra("tripId", other)).setup().get();
		AppHost.waitFor(() -> info.findViewById(R.id.gowork_info_loading_layout).getVisibility() == View.GONE);
		info.findViewById(R.id.title_right_button).performClick();
		// The close is refused with 操作失败, and the backend still reports the trip as open.
		assertEquals("操作失败", TripHelp.toastAfter(() -> TripHelp.popup(R.id.tripinfo_close).performClick()));
		assertEquals("0", trip(other, "isClose"));
	}
}
