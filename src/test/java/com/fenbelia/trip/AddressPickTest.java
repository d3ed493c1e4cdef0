/*
 * Drives the place-picking screen SetWorkLine under Robolectric, each test registering its own
 * mobile number and reaching the screen through placeScreen, which opens the release form from the
 * main screen and taps its start row. A pick comes back as a four-string "address" extra (address,
 * longitude, latitude, city) in the result intent. picked reads that extra, and TripHelp.back
 * hands it to the screen that asked. The tests cover a keyword search and its reuse from the
 * history list, a point chosen by moving the map, and a search in another city that only works
 * after the city is switched in the popup grid.
 */
package com.fenbelia.trip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenbelia.AppHost;
import com.fenbelia.MapGetAddress;
import com.fenbelia.R;
import com.fenbelia.ReleaseActivity;
import com.fenbelia.SetWorkLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: pick an address by search, from the history, on the map; change the city. */
@RunWith(RobolectricTestRunner.class)
public class AddressPickTest {

	/**
	 * Set by placeScreen and used afterwards to receive results and open the end row, so each test
	 * must call placeScreen before touching it.
	 */
	private ReleaseActivity release;

	/** Opens the release form from the home page, then the place screen of its start row. */
	private SetWorkLine placeScreen(String mobile) {
		// A null plate registers only the user, with no car.
		TripHelp.user(mobile, null);
		TripHelp.main(mobile).findViewById(R.id.home_fabu_imageview).performClick();
		// next asserts the type of the last started screen, so each click must come before the
		// matching next.
		release = TripHelp.next(ReleaseActivity.class);
		release.findViewById(R.id.release_start_layout).performClick();
		return TripHelp.next(SetWorkLine.class);
	}

	/**
	 * The tests expect the array in the order address, longitude, latitude, city.
	 */
	private static String[] picked(SetWorkLine set) {
		return shadowOf(set).getResultIntent().getStringArrayExtra("address");
	}

	@Test
	public void aSearchedPlaceIsPickedAndFoundAgainInTheHistory() {
		// search types the keyword, waits for suggestions and taps the first one, so set already
		// holds the chosen place.
		SetWorkLine set = TripHelp.search(placeScreen("13900008111"), "国贸");
		TripHelp.back(release, set);
		assertEquals("国贸", TripHelp.text(release, R.id.release_start_location_textview));

		// The end row starts a fresh SetWorkLine whose history list must already hold the start
		// just picked, hence exactly one row.
		release.findViewById(R.id.release_end_layout).performClick();
		SetWorkLine again = TripHelp.next(SetWorkLine.class);
		ListView history = (ListView) again.findViewById(R.id.start_historyaddress_listview);
		assertEquals(1, history.getAdapter().getCount());
		TripHelp.tapRow(history, 0);
		// A history row hands back the same four values a search does, coordinates as strings.
		assertArrayEquals(new String[] { "国贸", "116.4669", "39.9154", "北京" }, picked(again));
	}

	@Test
	public void aPointPickedOnTheMapIsTheNearestPlace() {
		SetWorkLine set = placeScreen("13900008112");
		set.findViewById(R.id.start_mapsearch_layout).performClick();
		MapGetAddress map = TripHelp.next(MapGetAddress.class);
		// The map first shows the place of the fix TripHelp.main set; waiting for it keeps the
		// later label check from reading a stale value.
		AppHost.waitFor(() -> "天安门".equals(TripHelp.text(map, R.id.local_address)));
		((MapView) map.findViewById(R.id.map)).getMap().setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(new LatLng(39.9890, 116.3230)).zoom(16).build()));
		// Moving the target to 39.9890, 116.3230 relabels the point, with 中关村 expected as the
		// nearest place.
		AppHost.waitFor(() -> "中关村".equals(TripHelp.text(map, R.id.local_address)));
		map.findViewById(R.id.title_right_button).performClick();
		// The map screen's result goes to set, which puts it into its own result for the release
		// form.
		TripHelp.back(set, map);
		// Coordinates arrive as the doubles print, so 116.3230 comes back as "116.323".
		assertArrayEquals(new String[] { "中关村", "116.323", "39.989", "北京" }, picked(set));
		TripHelp.back(release, set);
		assertEquals("中关村", TripHelp.text(release, R.id.release_start_location_textview));
	}

	@Test
	public void aPlaceOfAnotherCityIsFoundAfterChangingTheCity() {
		SetWorkLine set = placeScreen("13900008113");
		// Typing a place of another city yields only this toast suggesting a switch, not a pick.
		assertEquals("在天津,找到结果，建议切换到该城市", TripHelp.toastAfter(
				() -> ((TextView) set.findViewById(R.id.searchstart)).setText("天津站")));
		set.findViewById(R.id.release_city).performClick();
		GridView grid = (GridView) TripHelp.popup(R.id.city);
		// Grid item 4 opens a second popup listing cities; its first entry is checked, then it is
		// cancelled.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		ListView cities = (ListView) TripHelp.popup(R.id.city_list);
		assertEquals("石家庄", cities.getAdapter().getItem(0));
		TripHelp.popup(R.id.cancel).performClick();
		// Item 1 switches the screen to 天津, as the next assertion shows.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("天津", TripHelp.text(set, R.id.release_city));
		// With the city switched, the bare keyword "站" finds 天津站 first, with city 天津.
		assertArrayEquals(new String[] { "天津站", "117.2168", "39.1424", "天津" }, picked(TripHelp.search(set, "站")));
	}
}
