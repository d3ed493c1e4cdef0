/*
 * Exercises the profile flows under Robolectric with native graphics, so the bitmaps that the
 * avatar checks read hold real pixels: editing one's own profile, uploading a camera photo as the
 * avatar, and viewing another user's page. The static helpers mine, profile and text, and PW, are
 * shared with CarTest; mine returns the ActivityController so tests can pause and resume the main
 * screen to make it show new data. Before each test the app is pointed at this sandbox's backend
 * and ImageLoader's static instance is cleared. Checks compare the screens with the backend's
 * Accounts.User fields and with default shared preferences keyed by user id.
 */
package com.fenbelia.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelia.AppHost;
import com.fenbelia.BigPicActivity;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.NearbyTripInfoActivity;
import com.fenbelia.PersonalCenterActivity;
import com.fenbelia.R;
import com.fenbelia.UserInfoActivity;
import com.fenbelia.cache.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: one's own profile from the Mine tab, the avatar and its large view, another user's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * The password of every account these tests and CarTest register.
	 */
	static final String PW = "abc123";
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void freshImageLoaderAndThisSandboxesBackend() throws Exception {
		System.setProperty("server_url", AppHost.backend().url());
		// Reflection clears the static sInstance field so no ImageLoader from an earlier test is
		// carried over.
		Field f = ImageLoader.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Logs in and opens the main screen on the Mine tab. */
	static ActivityController<CarworkMainActivity> mine(String mobile) {
		// setup() runs create, start and resume before the Mine tab is clicked, and idling lets
		// the tab switch finish.
		ActivityController<CarworkMainActivity> home = Robolectric.buildActivity(CarworkMainActivity.class, AppHost.login(mobile, PW)).setup();
		home.get().findViewById(R.id.mine_img_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Taps the avatar on the Mine tab: the profile screen it opens. */
	static UserInfoActivity profile(Activity home) {
		home.findViewById(R.id.mine_usericon).performClick();
		return Robolectric.buildActivity(UserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editedProfileIsStoredAndShown() throws Exception {
		int id = AppHost.register("13900007001", PW, "老张", "1");
		ActivityController<CarworkMainActivity> home = mine("13900007001");
		UserInfoActivity info = profile(home.get());
		assertEquals("老张", text(info, R.id.set_nickName_edit));
		((EditText) info.findViewById(R.id.set_nickName_edit)).setText("");
		// An empty nickname is refused with a toast.
		info.findViewById(R.id.title_right_button).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		((EditText) info.findViewById(R.id.set_nickName_edit)).setText("小丽");
		((EditText) info.findViewById(R.id.tv_setUnderwrite)).setText("早出晚归");
		// The woman button is later stored as sex 0.
		info.findViewById(R.id.perfect_woman_imagebtn).performClick();
		info.findViewById(R.id.age_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: the picker starts at month 0, and updateDate(1990, 4,
		// 7) means 7 May, shown as 1990-5-7.
		assertEquals(0, picker.getDatePicker().getMonth());
		picker.updateDate(1990, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-5-7", text(info, R.id.tv_setAge));
		info.findViewById(R.id.title_right_button).performClick();
		AppHost.waitFor(info::isFinishing);

		// Age is the current year minus 1990, ignoring month and day.
		String age = Calendar.getInstance().get(Calendar.YEAR) - 1990 + "";
		Accounts.User u = AppHost.backend().accounts.users.get(id);
		assertEquals("小丽|0|早出晚归|" + age, u.nickname + "|" + u.sex + "|" + u.signature + "|" + u.age);
		// The birthday is stored as the millisecond value of 1990-5-7 parsed in the default time
		// zone, written as a decimal string.
		assertEquals(new SimpleDateFormat("yyyy-M-d").parse("1990-5-7").getTime() + "", u.birthday);
		assertEquals("小丽|0|早出晚归|1990-5-7", sp.getString(id + "nickname", "") + "|" + sp.getString(id + "sex", "") + "|"
				+ sp.getString(id + "signature", "") + "|" + sp.getString(id + "birthday", ""));

		// Pausing and resuming the main screen makes the Mine tab show the new name and age.
		home.pause().resume();
		assertEquals("小丽", text(home.get(), R.id.mine_username));
		assertEquals(age + "岁", text(home.get(), R.id.mine_age));
		UserInfoActivity again = profile(home.get());
		assertEquals("小丽|早出晚归|1990-5-7", text(again, R.id.set_nickName_edit) + "|" + text(again, R.id.tv_setUnderwrite) + "|"
				+ text(again, R.id.tv_setAge));
		again.findViewById(R.id.age_layout).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Because getMonth is zero-based, reading 1990-4-7 means the reopened picker starts from
		// the saved May date.
		assertEquals("1990-4-7", picker.getDatePicker().getYear() + "-" + picker.getDatePicker().getMonth() + "-"
				+ picker.getDatePicker().getDayOfMonth());
	}

	/** Takes a photo of one colour on the profile screen and crops it; returns the PNG once the upload is done. */
	static byte[] upload(UserInfoActivity info, int color) throws Exception {
		// Clearing the toasts keeps the wait below from matching a toast left by an earlier
		// upload.
		ShadowToast.reset();
		info.findViewById(R.id.set_userhead_textview).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.usericon_pw_photograph).performClick();
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo goes to the file named by the capture Intent's EXTRA_OUTPUT.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 60×60 bitmap of a single colour keeps that colour at the centre of any scaled copy,
		// which is what shows checks.
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(shot.toPath(), png.toByteArray());
		// The camera result carries no data, so the app must continue from the file it named.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request must target the file just written.
		assertEquals(Uri.fromFile(shot), crop.intent.getData());
		// After the crop returns an empty Intent the upload runs, and the method returns only once
		// the success toast appears.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppHost.waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// The exact PNG bytes are returned so the test can compare them with what the backend
		// stored.
		return png.toByteArray();
	}

	/** Waits until the view shows a picture of this colour in its middle. */
	public static void shows(ImageView view, int color) {
		AppHost.waitFor(() -> {
			// Anything other than a BitmapDrawable counts as not yet loaded, and the centre pixel
			// decides the colour.
			Bitmap b = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
			return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
		});
	}

	/** Taps the avatar on the profile screen: the large view it opens. */
	static ImageView large(UserInfoActivity info) {
		info.findViewById(R.id.user_head).performClick();
		BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		return (ImageView) big.findViewById(R.id.big_pic);
	}

	@Test
	public void cameraPhotoIsUploadedAndShownOnMineAndLargeAndASecondOneReplacesIt() throws Exception {
		int id = AppHost.register("13900007002", PW, "老李", "1");
		UserInfoActivity info = profile(mine("13900007002").get());
		byte[] png = upload(info, Color.RED);
		shows((ImageView) info.findViewById(R.id.user_head), Color.RED);
		Accounts.User u = AppHost.backend().accounts.users.get(id);
		// The stored full image must equal the uploaded PNG byte for byte.
		assertArrayEquals(png, read(u.headPath));
		byte[] icon = read(u.headIcon);
		// The icon is a separate stored image, checked at pixel (30, 30).
		assertEquals(Color.RED, BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(30, 30));
		// A second main screen is built so the Mine tab loads the avatar anew.
		ActivityController<CarworkMainActivity> home = mine("13900007002");
		shows((ImageView) home.get().findViewById(R.id.mine_usericon), Color.RED);
		info = profile(home.get());
		ImageView big = large(info);
		shows(big, Color.RED);
		// The large view shows the full 60-pixel-wide image.
		assertEquals(60, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
		AppHost.shot((Activity) big.getContext(), "j9-big-avatar");

		// A second upload must replace the avatar on the resumed Mine tab and in a newly opened
		// large view.
		upload(info, Color.BLUE);
		home.pause().resume();
		shows((ImageView) home.get().findViewById(R.id.mine_usericon), Color.BLUE);
		shows(large(info), Color.BLUE);
	}

	@Test
	public void anotherUsersPageShowsTheirProfileCountsAndCar() {
		int other = AppHost.register("13900007003", PW, "王师傅", "1");
		// checkin issues a session and login binds it to the other user, so the API calls below
		// act as that user.
		String sid = AppHost.call(null, "api.app.checkin").get("sessionId").getAsString();
		AppHost.call(sid, "api.app.login", "mobile", "13900007003", "password", PW);
		AppHost.call(sid, "api.app.user.modUserInfo", "signAture", "准时出发");
		AppHost.call(sid, "api.app.car.addCar", "carNo", "粤B12345", "carModel", "大众", "carColor", "白色", "engineNo", "E100",
				"seatNum", "5");
		// Publishing a driver trip yields the tripId that the detail screen opens.
		String trip = AppHost.call(sid, "api.app.trip.publishTrip", "publisherRole", "DRIVER", "startTime", "2030-1-2 08:00:00",
				"startLocation.address", "西单", "startLocation.longitude", "116.37", "startLocation.latitude", "39.90",
				"endLocation.address", "国贸", "endLocation.longitude", "116.46", "endLocation.latitude", "39.91", "price", "10",
				"seatNum", "3").get("tripId").getAsString();
		AppHost.register("13900007004", PW, "小赵", "0");
		AppHost.login("13900007004", PW);

		NearbyTripInfoActivity detail = Robolectric.buildActivity(NearbyTripInfoActivity.class,
				new Intent().putExtra("tripId", trip)).setup().get();
		// The detail screen counts as loaded once it shows the driver's name.
		AppHost.waitFor(() -> "王师傅".equals(text(detail, R.id.gowork_info_tripinfo_name)));
		detail.findViewById(R.id.gowork_info_tripinfo_usericon).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		// The avatar opens the personal page with the other user's id as a string extra.
		assertEquals(other + "", page.getStringExtra("userId"));
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class, page).setup().get();
		// Both the car number replacing 未设置 and a filled name are awaited before the page is read.
		AppHost.waitFor(() -> !"未设置".equals(text(center, R.id.tv_carNo)) && text(center, R.id.personalcenter_username).length() > 0);
		assertEquals("王师傅|30岁|准时出发|13900007003|1次|0次", text(center, R.id.personalcenter_username) + "|"
				+ text(center, R.id.personalcenter_age) + "|" + text(center, R.id.gexingqianming_text) + "|"
				+ text(center, R.id.phonenum_text) + "|" + text(center, R.id.chenggongpinche_text) + "|"
				+ text(center, R.id.pincheqingqiu_text));
		// The seat count is shown with a 座 suffix.
		assertEquals("粤B12345|大众|白色|E100|5 座", text(center, R.id.tv_carNo) + "|" + text(center, R.id.tv_carType) + "|"
				+ text(center, R.id.tv_CarColor) + "|" + text(center, R.id.tv_engine) + "|" + text(center, R.id.tv_number));
		AppHost.shot(center, "j9-personal-center");

		// opened offline, the page loads the car too once reloaded
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The same Intent is opened offline; after the network is restored, reload must bring the
		// car number as well.
		PersonalCenterActivity offline = Robolectric.buildActivity(PersonalCenterActivity.class, page).setup().get();
		shadowOf(cm).setActiveNetworkInfo(online);
		offline.findViewById(R.id.reload_button).performClick();
		AppHost.waitFor(() -> "粤B12345".equals(text(offline, R.id.tv_carNo)));
	}

	static byte[] read(String url) throws Exception {
		// Fetches the whole resource behind a URL the backend stored, such as headPath or
		// headIcon.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
