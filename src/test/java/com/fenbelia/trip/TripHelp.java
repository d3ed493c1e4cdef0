package com.fenbelia.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.R;
import com.fenbelia.SetWorkLine;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the trip tests share: users, the main screen, following started screens, picking places. */
final class TripHelp {

	static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Registers the user; with a plate, a car through the backend too. */
	static void user(String mobile, String carNo) {
		AppHost.register(mobile, "abc123", "用户" + mobile.substring(9), "1");
		if (carNo != null) {
			AppHost.call(session(mobile), "api.app.car.addCar", "carNo", carNo, "carModel", "捷达", "carColor", "白色",
					"engineNo", "E1", "seatNum", "5");
		}
	}

	/** A backend session logged in as the user (for seeding). */
	static String session(String mobile) {
		String sid = AppHost.call(null, "api.app.checkin").get("sessionId").getAsString();
		AppHost.call(sid, "api.app.login", "mobile", mobile, "password", "abc123");
		return sid;
	}

	/** The trip as the backend tells it. */
	static JsonObject trip(String id) {
		String sid = AppHost.call(null, "api.app.checkin").get("sessionId").getAsString();
		return AppHost.call(sid, "api.app.trip.getTripInfo", "tripId", id).getAsJsonObject("trip");
	}

	/** Publishes a trip through the backend as the session's user; answers its id. */
	static String publish(String sid, String role, String from) {
		return AppHost.call(sid, "api.app.trip.publishTrip", "publisherRole", role, "seatNum", "2", "price", "8",
				"startLocation.address", from, "startLocation.longitude", "116.4", "startLocation.latitude", "39.9",
				"startLocation.city", "北京", "endLocation.address", "国贸", "endLocation.longitude", "116.46",
				"endLocation.latitude", "39.91", "endLocation.city", "北京", "startTime", "2030-1-1 08:00:00",
				"tripType", "COMMON").get("tripId").getAsString();
	}

	/** Logs in through the app and answers the main screen it opens, the device standing at 天安门. */
	static CarworkMainActivity main(String mobile) {
		LocationClient.setFix(39.915119, 116.403963);
		return Robolectric.buildActivity(CarworkMainActivity.class, AppHost.login(mobile, "abc123")).setup().get();
	}

	/** The screen the last tap started, built from its intent. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void back(Activity from, Activity done) {
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The view of the popup shown last. */
	static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row of the list as a user does. */
	static void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	static String toastAfter(Runnable tap) {
		ShadowToast.reset();
		tap.run();
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Searches the keyword in SetWorkLine and taps the first place it suggests. */
	static SetWorkLine search(SetWorkLine set, String keyword) {
		AutoCompleteTextView search = (AutoCompleteTextView) set.findViewById(R.id.searchstart);
		search.setText(keyword);
		AppHost.waitFor(() -> search.getAdapter() != null);
		search.showDropDown();
		tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView(), 0);
		return set;
	}

	/** Taps the place row of the screen, picks the first place found for the keyword, hands it back. */
	static void pick(Activity from, int row, String keyword) {
		from.findViewById(row).performClick();
		back(from, search(next(SetWorkLine.class), keyword));
	}
}
