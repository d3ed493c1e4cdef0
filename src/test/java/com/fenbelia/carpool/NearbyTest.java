/*
 * Drives the nearby-trips screens end to end against the AppHost backend. Users and trips are set
 * up through backend calls, and a LocationClient fix or stored preferences place the viewer. Each
 * screen is then clicked through while Robolectric shadows capture the intents it starts and hand
 * results back by hand. The tests read and seed the default SharedPreferences through the sp
 * field. The @After hook puts the location fix back so a moved fix does not carry into the next
 * test.
 */
package com.fenbelia.carpool;

import static com.fenbelia.carpool.Carpool.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.ChoseMyRouteActivity;
import com.fenbelia.NearbyMatchActivity;
import com.fenbelia.NearbyTripInfoActivity;
import com.fenbelia.R;
import com.fenbelia.SearchActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J16: nearby trips by role with the sex/price filter; a trip's detail with its route; a request; a call. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * Same default preferences the app uses: the first test waits on the startLat the app stores
	 * there, and the second writes startLat, startLon and searchMinPrice itself instead of relying
	 * on a location fix.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * getDeclaredField looks only at fields declared on the object's own class, not inherited
	 * ones, and throws if the name is absent; setAccessible lets private fields be read and set.
	 */
	private static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@After
	public void backToTheDefaultFix() {
		// Tests that move the fix to their own coordinates rely on this to restore the default one
		// afterwards.
		LocationClient.setFix(39.915119, 116.403963);
	}

	@Test
	public void nearbyTripsByRoleAndFilterThenDetailChooseMyRouteAndRequest() throws Exception {
		// The last register argument is the sex that the search filter and chat extension read
		// back ("1" for the man filter), which is why the "man" filter later keeps only this
		// user's trips.
		AppHost.register("13900092001", PW, "司机甲", "1");
		AppHost.register("13900092002", PW, "司机丙", "0");
		AppHost.register("13900092003", PW, "乘客乙", "0");
		// The handles from sid are passed as the first argument of trip and AppHost.call to act as
		// that user.
		String b = sid("13900092001"), c = sid("13900092002");
		// trip takes the owner, role ("1" driver, "0" passenger), latitude, longitude, T, price
		// and seat count; passenger trips leave price and seats empty.
		trip(b, "1", 45.80, 126.71, T, "30", "3");
		String a = trip(b, "1", 45.80, 126.70, T, "15", "3");
		trip(c, "1", 45.81, 126.70, T, "15", "3");
		trip(c, "0", 45.81, 126.71, T, "", "");
		String mine = trip(sid("13900092003"), "0", 45.80, 126.71, T, "", "");
		// Moves the fix onto the trips so the position the app records lands among them.
		LocationClient.setFix(45.80, 126.70);
		CarworkMainActivity main = open(CarworkMainActivity.class, AppHost.login("13900092003", PW));
		main.findViewById(R.id.find_img_layout).performClick();
		// Waits until the app has stored the new start latitude; opening the nearby list earlier
		// could search from the old position.
		AppHost.waitFor(() -> sp.getString("startLat", "").startsWith("45.8"));
		main.findViewById(R.id.nearby_layout).performClick();

		NearbyMatchActivity nearby = open(NearbyMatchActivity.class, shadowOf(main).getNextStartedActivity());
		// Driver tab by default: the three driver trips of b and c; the viewer's own passenger
		// trip is not among them.
		rows(nearby, R.id.nearby_listview, 3);
		nearby.findViewById(R.id.nearby_pansenger_route_button).performClick();
		// Passenger tab: only c's passenger trip, since the viewer's own trip mine is left out.
		rows(nearby, R.id.nearby_listview, 1);
		nearby.findViewById(R.id.nearby_driver_route_button).performClick();
		rows(nearby, R.id.nearby_listview, 3);
		nearby.findViewById(R.id.title_right_button).performClick();
		// Robolectric does not run the started activity, so the filter screen is built from the
		// captured intent and its result code is handed back to nearby by hand.
		IntentForResult filter = shadowOf(nearby).getNextStartedActivityForResult();
		SearchActivity search = open(SearchActivity.class, filter.intent);
		search.findViewById(R.id.man).performClick();
		search.findViewById(R.id.twenty).performClick();
		search.findViewById(R.id.title_right_button).performClick();
		shadowOf(nearby).receiveResult(filter.intent, shadowOf(search).getResultCode(), null);
		// Man keeps b's two trips (prices 30 and 15), and the price choice leaves just trip a at
		// 15.
		ListView list = rows(nearby, R.id.nearby_listview, 1);

		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(nearby).getNextStartedActivity();
		assertEquals(a, next.getStringExtra("tripId"));
		NearbyTripInfoActivity info = open(NearbyTripInfoActivity.class, next);
		shown(info, R.id.gowork_info_loading_layout);
		Object map = ((MapView) info.findViewById(R.id.map)).getMap();
		// Reads the map's private overlay list by reflection and waits until three overlays have
		// been drawn for the trip's route.
		List<?> overlays = (List<?>) field(map, "mOverlays").get(map);
		AppHost.waitFor(() -> overlays.size() == 3);

		info.findViewById(R.id.send_apply).performClick();
		IntentForResult choose = shadowOf(info).getNextStartedActivityForResult();
		// The viewer is a passenger, so the route picker is asked for passenger routes.
		assertEquals("PASSENGER", choose.intent.getStringExtra("role"));
		ChoseMyRouteActivity chose = open(ChoseMyRouteActivity.class, choose.intent);
		// The picker lists the viewer's single passenger trip mine; picking row 0 and confirming
		// returns its id.
		rows(chose, R.id.myroute_listview, 1).performItemClick(null, 0, 0);
		chose.findViewById(R.id.title_right_button).performClick();
		assertEquals(mine, shadowOf(chose).getResultIntent().getStringExtra("tripId"));
		// Hands the picker's result intent back to the trip detail, which then sends the request
		// for trip a.
		shadowOf(info).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chose).getResultIntent());
		toast("请求发送成功");
		// Driver b owns trip a, so the request shows up in his demands with the asker's nickname.
		assertEquals("乘客乙", AppHost.call(sid("13900092001"), "api.app.demand.findMyDemands").getAsJsonArray("demands")
				.get(0).getAsJsonObject().getAsJsonObject("user").get("nickname").getAsString());
	}

	@Test
	public void nearbyLeavesOutFarClosedOwnAndCheaperTrips() {
		AppHost.register("13900092011", PW, "司机", "1");
		AppHost.register("13900092012", PW, "乘客", "0");
		String d = sid("13900092011");
		// kept is the only trip that passes every rule: right place, price 60 at or above the
		// minimum of 50, open, and not the viewer's.
		String kept = trip(d, "1", 46.40, 127.30, T, "60", "3");
		// Price 40 is below the stored minimum of 50, so this trip is left out.
		trip(d, "1", 46.40, 127.30, T, "40", "3");
		// Same price but 0.1 degree further north, too far from the search point.
		trip(d, "1", 46.50, 127.30, T, "60", "3");
		// Created and closed at once, so a closed trip at the right spot is also left out.
		AppHost.call(d, "api.app.trip.closeMyTrip", "tripId", trip(d, "1", 46.40, 127.30, T, "60", "3"));
		// The viewer's own trip, left out even though it is a driver trip like the others.
		trip(sid("13900092012"), "1", 46.40, 127.30, T, "60", "3");
		AppHost.login("13900092012", PW);
		sp.edit().putString("startLat", "46.40").putString("startLon", "127.30").putString("searchMinPrice", "50").commit();

		NearbyMatchActivity nearby = open(NearbyMatchActivity.class, new Intent());
		assertEquals(kept, tripOf(rows(nearby, R.id.nearby_listview, 1), 0));
	}

	@Test
	public void theDriverTabsLateReplyStaysHiddenAfterSwitchingOfflineToPassengers() {
		AppHost.register("13900092041", PW, "乘客", "0");
		AppHost.login("13900092041", PW);
		// After the tab switch the screen must still show the offline state (loading layout and
		// reload button) rather than rows from the earlier tab's reply.
		NearbyMatchActivity nearby = AppHost.tabLeftOffline(() -> open(NearbyMatchActivity.class, new Intent()),
				R.id.nearby_pansenger_route_button);
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.nearby_loading_layout).getVisibility());
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.reload_button).getVisibility());
	}

	@Test
	public void callingAnImportedTripsPublisherRecordsTheCall() throws Exception {
		AppHost.register("13900092021", PW, "导入车主", "1");
		int me = AppHost.register("13900092022", PW, "乘客", "0");
		String trip = trip(sid("13900092021"), "1", 47.00, 128.00, T, "10", "2");
		// Reaches into the backend's private trips map, keyed by the Integer trip id, and marks
		// the trip as imported.
		Object trips = AppHost.backend().trips, imported = ((Map<?, ?>) field(trips, "trips").get(trips)).get(Integer.valueOf(trip));
		field(imported, "isImport").set(imported, "1");
		AppHost.login("13900092022", PW);

		NearbyTripInfoActivity info = open(NearbyTripInfoActivity.class, new Intent().putExtra("tripId", trip));
		shown(info, R.id.gowork_info_loading_layout);
		// An imported trip offers a phone call ("电话TA") instead of a request.
		assertEquals("电话TA", text(info, R.id.send_apply));
		info.findViewById(R.id.send_apply).performClick();
		// The call goes straight to the publisher's mobile number.
		assertEquals("tel:13900092021", shadowOf(info).getNextStartedActivity().getData().toString());
		// The JSON record the backend is expected to log for the call, with the asker's id and
		// phone, the publisher's phone and the trip id.
		String call = "{\"askerId\":\"" + me + "\",\"askerPhone\":\"13900092022\",\"answerPhone\":\"13900092021\",\"tripId\":\"" + trip + "\"}";
		AppHost.waitFor(() -> AppHost.backend().carpool.calls.toString().contains(call));
	}

	/** ChoseMyRouteActivity: a route picked before a refresh that brings back fewer routes is not sent. */
	@Test
	public void aRoutePickedBeforeARefreshWithFewerRoutesIsNotSent() {
		AppHost.register("13900092031", PW, "乘客丁", "0");
		String s = sid("13900092031");
		trip(s, "0", 45.90, 126.80, T, "", "");
		// The second passenger trip is the one picked and then closed.
		String closed = trip(s, "0", 45.91, 126.80, T, "", "");
		AppHost.login("13900092031", PW);
		ChoseMyRouteActivity chose = open(ChoseMyRouteActivity.class, new Intent().putExtra("role", "PASSENGER"));
		// Picks position 1, the second of the two routes.
		rows(chose, R.id.myroute_listview, 2).performItemClick(null, 1, 0);
		AppHost.call(s, "api.app.trip.closeMyTrip", "tripId", closed);
		// After the refresh only one route remains, so the picked position no longer exists and an
		// empty tripId is returned rather than the wrong route.
		chose.onRefresh();
		rows(chose, R.id.myroute_listview, 1);
		chose.findViewById(R.id.title_right_button).performClick();
		assertEquals("", shadowOf(chose).getResultIntent().getStringExtra("tripId"));
	}
}
