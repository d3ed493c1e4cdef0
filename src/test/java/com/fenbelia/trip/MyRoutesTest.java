/*
 * Seeds trips through the backend for two users, then walks the first user's route screens in the
 * app. Open routes show by role: the passenger list first, then the driver list after its button.
 * Closed trips appear only in history. Each list's first row opens a detail screen. Rows are read
 * by building each adapter view, so the checks see what a row would show.
 */
package com.fenbelia.trip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.HistoryRoadInfoActivity;
import com.fenbelia.MyHistoryRouteActivity;
import com.fenbelia.MyRouteActivity;
import com.fenbelia.R;
import com.fenbelia.RoadInfoActivity;
import com.fenbelia.view.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: my open routes by role, my history routes, and their details. */
@RunWith(RobolectricTestRunner.class)
public class MyRoutesTest {

	/**
	 * Called again after a role switch, since the same list reloads behind the loading layout.
	 */
	private static ListView loaded(Activity routes) {
		AppHost.waitFor(() -> routes.findViewById(R.id.myroute_loading_layout).getVisibility() == View.GONE);
		return ((PullDownView) routes.findViewById(R.id.myroute_listview)).getListView();
	}

	/** The start addresses the list shows, as its rows show them. */
	private static String starts(ListView list) {
		// Builds entries such as "西单;"; an empty list gives "".
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time.
			s += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_start)).getText() + ";";
		}
		return s;
	}

	private static <T extends Activity> T detail(ListView list, Class<T> type) {
		// Only the first row is opened; the lists here hold one row each.
		TripHelp.tapRow(list, 0);
		T info = TripHelp.next(type);
		AppHost.waitFor(() -> info.findViewById(R.id.gowork_info_loading_layout).getVisibility() == View.GONE);
		return info;
	}

	@Test
	public void openRoutesByRoleAndHistoryRoutesWithTheirDetails() {
		TripHelp.user("13900008131", "苏E77777");
		String sid = TripHelp.session("13900008131");
		// Role "0" is the passenger side and "1" the driver side, as PublishTripTest checks
		// through publisherRole.
		TripHelp.publish(sid, "0", "西单");
		TripHelp.publish(sid, "1", "望京");
		// The 北京站 trip is closed right after publishing, so it should appear only in history.
		AppHost.call(sid, "api.app.trip.closeMyTrip", "tripId", TripHelp.publish(sid, "0", "北京站"));
		TripHelp.user("13900008132", null);
		// A second user's open trip, which must not show in the first user's lists.
		TripHelp.publish(TripHelp.session("13900008132"), "0", "王府井");

		CarworkMainActivity main = TripHelp.main("13900008131");
		main.findViewById(R.id.mine_img_layout).performClick();
		// The mine tab fills in after the tap, so the route row may not exist yet.
		AppHost.waitFor(() -> main.findViewById(R.id.wode_luxian_layout) != null);
		main.findViewById(R.id.wode_luxian_layout).performClick();
		MyRouteActivity routes = TripHelp.next(MyRouteActivity.class);
		// Only 西单: 北京站 is closed and 王府井 belongs to the other user.
		assertEquals("西单;", starts(loaded(routes)));
		routes.findViewById(R.id.myroutelist_driver_route_button).performClick();
		ListView drivers = loaded(routes);
		assertEquals("望京;", starts(drivers));
		RoadInfoActivity info = detail(drivers, RoadInfoActivity.class);
		assertEquals("望京", TripHelp.text(info, R.id.gowork_info_tripinfo_start));
		// The plate comes from the car registered with this user.
		assertEquals("苏E77777", TripHelp.text(info, R.id.tripinfo_car_code));

		routes.findViewById(R.id.title_right_button).performClick();
		MyHistoryRouteActivity history = TripHelp.next(MyHistoryRouteActivity.class);
		ListView closed = loaded(history);
		assertEquals("北京站;", starts(closed));
		HistoryRoadInfoActivity old = detail(closed, HistoryRoadInfoActivity.class);
		assertEquals("北京站", TripHelp.text(old, R.id.gowork_info_tripinfo_start));
		// The history detail hides passenger_drover_layout.
		assertEquals(View.GONE, old.findViewById(R.id.passenger_drover_layout).getVisibility());
	}
}
