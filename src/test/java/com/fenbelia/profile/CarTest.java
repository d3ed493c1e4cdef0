/*
 * Exercises car registration under Robolectric, using helpers shared with ProfileTest (PW, mine,
 * profile, text). A user adds a car from the profile screen through CommitCarMsgActivity, edits it
 * through UpdateCarInfoActivity and then picks the driver role on ReleaseActivity. Each step is
 * checked in the backend account's car JSON through car(id), in the default shared preferences
 * under keys prefixed with the user id, and in the release screen's views. The second test covers
 * the release screen's dialogs when the user has no car and when a car with a Beijing plate was
 * added through the API.
 */
package com.fenbelia.profile;

import static com.fenbelia.profile.ProfileTest.PW;
import static com.fenbelia.profile.ProfileTest.mine;
import static com.fenbelia.profile.ProfileTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.CommitCarMsgActivity;
import com.fenbelia.R;
import com.fenbelia.ReleaseActivity;
import com.fenbelia.UpdateCarInfoActivity;
import com.fenbelia.UserInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J10: register the car from the profile, edit it; the driver role then accepts it. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

	/**
	 * The app's default shared preferences, where the screens keep per-user values under keys
	 * prefixed with the user id.
	 */
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Each Robolectric sandbox (graphics mode) starts its own backend; point the app at this one. */
	@Before
	public void thisSandboxesBackend() {
		System.setProperty("server_url", AppHost.backend().url());
	}

	static View popup(int id) {
		// The plate-province and seat pickers are popup windows, so their views are found through
		// the application's latest popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Picks the province in the plate popup and fills the car's fields. */
	static void fill(Activity a, String province, String plate, String color) {
		a.findViewById(R.id.tv_aboutname).performClick();
		GridView grid = (GridView) popup(R.id.city);
		for (int i = 0; i < grid.getCount(); i++) {
			// getView without a convertView builds a fresh cell just to read its text, and every
			// cell whose text matches is clicked.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (province.equals(text(cell, R.id.grid_item_textview))) {
				grid.performItemClick(cell, i, i);
			}
		}
		((EditText) a.findViewById(R.id.carNo)).setText(plate);
		((EditText) a.findViewById(R.id.ed_carcolor)).setText(color);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Delegates to ProfileTest so both tests read activity text the same way.
		return ProfileTest.text(a, id);
	}

	@Test
	public void carIsRegisteredEditedAndThenServesTheDriverRole() {
		int id = AppHost.register("13900007011", PW, "老陈", "1");
		CarworkMainActivity home = mine("13900007011").get();
		// chezhu_layout is clicked on the Mine tab before the avatar opens the profile, whose car
		// entry must then be visible.
		home.findViewById(R.id.chezhu_layout).performClick();
		UserInfoActivity info = profile(home);
		assertEquals(View.VISIBLE, info.findViewById(R.id.siji_car_msg).getVisibility());
		info.findViewById(R.id.siji_car_msg).performClick();
		CommitCarMsgActivity add = Robolectric.buildActivity(CommitCarMsgActivity.class, shadowOf(info).getNextStartedActivity())
				.setup().get();
		fill(add, "粤", "B1234", "白色");
		((EditText) add.findViewById(R.id.cartype)).setText("大众");
		((EditText) add.findViewById(R.id.ed_powernum)).setText("E100");
		add.findViewById(R.id.number_layout).performClick();
		popup(R.id.seven).performClick();
		add.findViewById(R.id.title_right_button).performClick();
		// Five characters after the province are refused and the screen stays open; six characters
		// are accepted below.
		assertEquals("车牌号格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.carNo)).setText("B12345");
		// The first save uses commit_carmsg_bt, while the edit screen saves with
		// title_right_button.
		add.findViewById(R.id.commit_carmsg_bt).performClick();
		AppHost.waitFor(add::isFinishing);
		// carId is assigned by the backend, so the regex sets its digits to 1 before comparing;
		// the stored plate joins province and number, and the popup's seven gives seatNum 7.
		assertEquals("{\"carId\":\"1\",\"carNo\":\"粤B12345\",\"carModel\":\"大众\",\"carColor\":\"白色\",\"engineNo\":\"E100\","
				+ "\"seatNum\":\"7\",\"isChecked\":\"0\"}", car(id).toString().replaceFirst("\"carId\":\"\\d+\"", "\"carId\":\"1\""));
		assertTrue(sp.getBoolean(id + "isCommitCarMsg", false));

		info.findViewById(R.id.siji_car_msg).performClick();
		UpdateCarInfoActivity edit = Robolectric.buildActivity(UpdateCarInfoActivity.class, shadowOf(info).getNextStartedActivity())
				.setup().get();
		// The edit screen splits the stored plate back into province and number and fills the
		// other fields.
		assertEquals("粤|B12345|大众|7|E100", text(edit, R.id.tv_aboutname) + "|" + text(edit, R.id.carNo) + "|"
				+ text(edit, R.id.cartype) + "|" + text(edit, R.id.number_textview) + "|" + text(edit, R.id.ed_powernum));
		fill(edit, "苏", "E5432", "黑色");
		edit.findViewById(R.id.title_right_button).performClick();
		assertEquals("车牌号格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.carNo)).setText("E54321");
		edit.findViewById(R.id.title_right_button).performClick();
		AppHost.waitFor(edit::isFinishing);
		// The backend holds the new province, plate and colour and keeps the unchanged model.
		assertEquals("苏E54321|黑色|大众", car(id).get("carNo").getAsString() + "|" + car(id).get("carColor").getAsString() + "|"
				+ car(id).get("carModel").getAsString());
		assertEquals("苏E54321", sp.getString(id + "carNo", ""));

		// With every preference cleared, the flag must be set again by the login and screens that
		// release() opens.
		sp.edit().clear().commit();
		ReleaseActivity release = release("13900007011");
		assertTrue(sp.getBoolean(id + "isCommitCarMsg", false));
		release.findViewById(R.id.release_role_siji_button).performClick();
		// Once the driver role is accepted, role 1 is stored and the seat layout appears.
		assertEquals(1, sp.getInt("role", 0));
		assertEquals(View.VISIBLE, release.findViewById(R.id.release_seat_layout).getVisibility());
	}

	@Test
	public void driverRoleNeedsACarAndABeijingPlateNeedsItsCheck() {
		int id = AppHost.register("13900007012", PW, "老孙", "1");
		ReleaseActivity release = release("13900007012");
		release.findViewById(R.id.release_role_siji_button).performClick();
		// Without a car the app asks in a dialog, and the role stays 0.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, asked.findViewById(R.id.isCommitCarMsg_layout).getVisibility());
		assertEquals(0, sp.getInt("role", 0));

		assertNull(car(id));
		// checkin issues a separate API session, and login binds it to this user so the car can be
		// added directly.
		String sid = AppHost.call(null, "api.app.checkin").get("sessionId").getAsString();
		AppHost.call(sid, "api.app.login", "mobile", "13900007012", "password", PW);
		// The car gets a 京 plate; a newly added car starts with isChecked 0, as the first test's
		// JSON shows.
		AppHost.call(sid, "api.app.car.addCar", "carNo", "京A12345", "carModel", "捷达", "carColor", "红色", "engineNo", "E7",
				"seatNum", "5");
		release = release("13900007012");
		release.findViewById(R.id.release_role_siji_button).performClick();
		// The dialog now shows the isChecked layout with the car_number_msg text, and the role is
		// still 0.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(View.VISIBLE, notice.findViewById(R.id.isChecked_layout).getVisibility());
		assertEquals(release.getString(R.string.car_number_msg), text(notice.getWindow().getDecorView(), R.id.car_dialog_content));
		assertEquals(0, sp.getInt("role", 0));
	}

	/** Logs in and opens publishing from the Home tab of the main screen. */
	static ReleaseActivity release(String mobile) {
		CarworkMainActivity home = Robolectric.buildActivity(CarworkMainActivity.class, AppHost.login(mobile, PW)).setup().get();
		// Idling lets the home tab settle before its publish button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.home_fabu_imageview).performClick();
		return Robolectric.buildActivity(ReleaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static JsonObject car(int id) {
		// The backend user's car JSON, null until a car is added.
		return AppHost.backend().accounts.users.get(id).car;
	}
}
