package com.fenbelia.carpool;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.view.PullDownView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Setup and screen helpers shared by the carpool tests. */
class Carpool {

	static final String PW = "123456";
	static final long T = System.currentTimeMillis() + 86400000L;

	/** A backend session logged in as the user (for setup calls). */
	static String sid(String mobile) {
		String sid = AppHost.call(null, "api.app.checkin").get("sessionId").getAsString();
		AppHost.call(sid, "api.app.login", "mobile", mobile, "password", PW);
		return sid;
	}

	/** Publishes a common trip starting at lat/lon (more: parameters to add or replace), answering its id. */
	static String trip(String sid, String role, double lat, double lon, long time, String price, String seats, String... more) {
		String[] p = { "publisherRole", role, "tripType", "COMMON", "startLocation.address", "起点" + lat,
				"startLocation.latitude", lat + "", "startLocation.longitude", lon + "", "endLocation.address", "终点",
				"endLocation.latitude", lat + 0.05 + "", "endLocation.longitude", lon + "",
				"startTime", new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(time)), "price", price, "seatNum", seats };
		String[] all = java.util.Arrays.copyOf(p, p.length + more.length);
		System.arraycopy(more, 0, all, p.length, more.length);
		return AppHost.call(sid, "api.app.trip.publishTrip", all).get("tripId").getAsString();
	}

	static String demand(String sid, String answerTrip) {
		return AppHost.call(sid, "api.app.demand.sendMatchTripDemand", "answerTrip", answerTrip).get("demandId").getAsString();
	}

	/** Builds the screen the intent names (one made here names none). */
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		assertTrue(intent.getComponent() == null || c.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits until the screen's loading cover is gone. */
	static void shown(Activity a, int loading) {
		AppHost.waitFor(() -> a.findViewById(loading).getVisibility() != View.VISIBLE);
	}

	/** The list of the PullDownView once it has n rows. */
	static ListView rows(Activity a, int pullDown, int n) {
		ListView list = ((PullDownView) a.findViewById(pullDown)).getListView();
		AppHost.waitFor(() -> list.getAdapter().getCount() == n);
		return list;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A text of the list's first row as shown. */
	static String first(ListView list, int id) {
		return text(list.getAdapter().getView(0, null, list), id);
	}

	static Object tripOf(ListView list, int row) {
		return ((Map<?, ?>) list.getAdapter().getItem(row)).get("tripId");
	}

	static void toast(String text) {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
