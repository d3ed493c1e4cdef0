package com.fenbelia.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.R;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the bus tests share. */
final class Bus {

	/** Registers the user, logs in through the app and answers the main screen it opens. */
	static CarworkMainActivity main(String mobile) {
		AppHost.backend();
		AppHost.register(mobile, "bus123", "乘客" + mobile.substring(9), "1");
		return Robolectric.buildActivity(CarworkMainActivity.class, AppHost.login(mobile, "bus123")).setup().get();
	}

	/** The screen the last tap started, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void back(Activity from, Activity done) {
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String sid() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("sessionId", "");
	}

	/** The calendar's day cells that can be picked (or, with selected, the ones picked). */
	static List<TextView> days(Activity a, boolean selected) {
		List<TextView> out = new ArrayList<TextView>();
		cells(a.findViewById(R.id.calendar_view), selected, out);
		return out;
	}

	static List<TextView> days(Activity a) {
		return days(a, false);
	}

	private static void cells(View v, boolean selected, List<TextView> out) {
		if (v.getTag() instanceof Date && (selected ? v.isSelected() : v.isEnabled())) {
			out.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				cells(((ViewGroup) v).getChildAt(i), selected, out);
			}
		}
	}

	/** Gives the logged-in user a coupon of the money through a redeem code of the test's own. */
	@SuppressWarnings("unchecked")
	static void coupon(String code, int money) throws Exception {
		Object coupons = AppHost.backend().coupons;
		Field codes = coupons.getClass().getDeclaredField("codes");
		codes.setAccessible(true);
		JsonObject o = new JsonObject();
		o.addProperty("money", money);
		o.addProperty("type", "coupon");
		o.addProperty("expDate", "2099-12-31");
		((Map<String, JsonObject>) codes.get(coupons)).put(code, o);
		AppHost.call(sid(), "api.app.coupon.exchangeCoupon", "activationCode", code);
	}

	/** The presell weekdays from the backend's presell range. */
	static List<LocalDate> presell() {
		JsonObject range = AppHost.call(Bus.sid(), "api.app.bus.getPresellDate").getAsJsonObject("dateRange");
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-M-d");
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (LocalDate d = LocalDate.parse(range.get("startDate").getAsString(), f); !d.isAfter(
				LocalDate.parse(range.get("endDate").getAsString(), f)); d = d.plusDays(1)) {
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
				days.add(d);
			}
		}
		return days;
	}
}
