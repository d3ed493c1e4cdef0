/*
 * Carpool matching tests against the in-process backend reached through AppHost: each registers
 * users with role "1" or "0", publishes trips through Carpool.trip with a setup session, then logs
 * one user in and builds screens straight from intents with Carpool.open. The first test follows a
 * trip's road info to its matches, one match's trip info and a carpool request read back from the
 * other user's demands; the second pins which trips count as a match; the third marks a trip as
 * imported by reflection on the backend's stored trip and checks the trip screen's buttons.
 */
package com.fenbelia.carpool;

import static com.fenbelia.carpool.Carpool.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenbelia.AppHost;
import com.fenbelia.MatchTripActivity;
import com.fenbelia.R;
import com.fenbelia.RoadInfoActivity;
import com.fenbelia.TripInfoActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: trips matching one of mine; open one; send a carpool request. Matching rules. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	@Test
	public void myTripsMatchesAreListedAndOneGetsARequest() {
		AppHost.register("13900091001", PW, "司机甲", "1");
		AppHost.register("13900091002", PW, "乘客乙", "0");
		String mine = trip(sid("13900091001"), "1", 45.70, 126.60, T, "20", "3");
		// The second trip is 0.01° of latitude away and ten minutes (600000 ms) later, with empty
		// price and seats.
		String his = trip(sid("13900091002"), "0", 45.71, 126.60, T + 600000, "", "");
		AppHost.login("13900091001", PW);

		RoadInfoActivity road = open(RoadInfoActivity.class, new Intent().putExtra("tripId", mine));
		shown(road, R.id.gowork_info_loading_layout);
		// The find button starts the match list for the trip's own role, "1".
		road.findViewById(R.id.find_passengerordriver_img).performClick();
		Intent matches = shadowOf(road).getNextStartedActivity();
		assertEquals("1", matches.getStringExtra("type"));
		MatchTripActivity match = open(MatchTripActivity.class, matches);
		ListView list = rows(match, R.id.driver_search_list, 1);
		assertEquals("乘客乙", first(list, R.id.user_name));

		// A click on row 0 starts the trip info with the matched trip and the user's own trip,
		// both checked below.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(match).getNextStartedActivity();
		assertEquals(his, next.getStringExtra("tripId"));
		assertEquals(mine, next.getStringExtra("myTripId"));
		TripInfoActivity info = open(TripInfoActivity.class, next);
		shown(info, R.id.gowork_info_loading_layout);
		info.findViewById(R.id.send_apply).performClick();
		toast("请求发送成功");
		// The request is read back from the other user's side: the first demand names the sender
		// and carries the system message.
		JsonObject demand = AppHost.call(sid("13900091002"), "api.app.demand.findMyDemands")
				.getAsJsonArray("demands").get(0).getAsJsonObject();
		assertEquals("司机甲", demand.getAsJsonObject("user").get("nickname").getAsString());
		assertEquals("请求与您拼车", demand.get("sysMsg").getAsString());
	}

	@Test
	public void matchesAreOpenTripsOfTheOtherRoleAndTypeWithinAnHourAndFiveKm() {
		AppHost.register("13900091011", PW, "司机", "1");
		AppHost.register("13900091012", PW, "乘客", "0");
		String he = sid("13900091012");
		String mine = trip(sid("13900091011"), "1", 46.20, 127.10, T, "20", "3");
		// Matches: 0.01° of latitude is about 1.1 km, and 3000000 ms is 50 minutes. Every other
		// trip below misses one rule: the same role, 4000000 ms (about 67 minutes) later, 0.05°
		// (about 5.6 km) away, type ON_WORK, or closed.
		String match = trip(he, "0", 46.21, 127.10, T + 3000000, "", "");
		trip(he, "1", 46.20, 127.10, T, "20", "3");
		trip(he, "0", 46.20, 127.10, T + 4000000, "", "");
		trip(he, "0", 46.25, 127.10, T, "", "");
		trip(he, "0", 46.20, 127.10, T, "", "", "tripType", "ON_WORK");
		AppHost.call(he, "api.app.trip.closeMyTrip", "tripId", trip(he, "0", 46.20, 127.10, T, "", ""));
		AppHost.login("13900091011", PW);

		MatchTripActivity m = open(MatchTripActivity.class, new Intent().putExtra("type", "1").putExtra("tripId", mine));
		assertEquals(match, tripOf(rows(m, R.id.driver_search_list, 1), 0));
	}

	@Test
	public void anImportedTripOffersACallButNoChat() throws Exception {
		AppHost.register("13900091021", PW, "导入车主", "1");
		AppHost.register("13900091022", PW, "乘客", "0");
		String trip = trip(sid("13900091021"), "1", 46.30, 127.20, T, "10", "2");
		Object trips = AppHost.backend().trips;
		// The backend keeps trips in a private map keyed by Integer, so the id string is parsed
		// with Integer.valueOf to find the stored trip.
		Field all = trips.getClass().getDeclaredField("trips");
		all.setAccessible(true);
		Object imported = ((Map<?, ?>) all.get(trips)).get(Integer.valueOf(trip));
		Field isImport = imported.getClass().getDeclaredField("isImport");
		isImport.setAccessible(true);
		isImport.set(imported, "1");
		AppHost.login("13900091022", PW);

		TripInfoActivity info = open(TripInfoActivity.class, new Intent().putExtra("tripId", trip));
		shown(info, R.id.gowork_info_loading_layout);
		// A trip whose isImport is "1" offers a call on the request button and hides the title's
		// right button.
		assertEquals("电话TA", text(info, R.id.send_apply));
		assertEquals(View.GONE, info.findViewById(R.id.title_right_button).getVisibility());
	}
}
