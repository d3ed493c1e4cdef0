/*
 * Runs the account flows from their first screens: login, registration with SMS code and profile,
 * password recovery, version check and APK download, the main screen's tabs, settings, and
 * auto-login on a later start. Each test builds an activity with Robolectric, types into its
 * fields and taps its buttons. It then builds the next screen from the intent that was started.
 * The backend reached through AppHost.backend() is read to check stored users, captchas, feedback
 * and request queries. The static helpers type, next, toast and screen are shared with
 * AccountRulesTest. next and toast poll through AppHost.waitFor because a screen's result may
 * appear after the tap returns.
 */
package com.fenbelia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.fenbelia.AgreementActivity;
import com.fenbelia.AppHost;
import com.fenbelia.AppIntroduce;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.ChoseRoleActivity;
import com.fenbelia.FeedBackActivity;
import com.fenbelia.FindPwdActivity;
import com.fenbelia.Getoffwork;
import com.fenbelia.LoginActivity;
import com.fenbelia.MySetActivity;
import com.fenbelia.PerfectInformationActivity;
import com.fenbelia.R;
import com.fenbelia.RegisterActivity;
import com.fenbelia.RetrievePassWordActivity;
import com.fenbelia.SetPassWordActivity;
import com.fenbelia.UpdatePassWordActivity;
import com.fenbelia.WellcomeActivity;
import com.fenbelia.profile.ProfileTest;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.utils.XmppUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

/** The account jobs J3–J8 and J1's auto-login, each from its first screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * The same default preferences the activities write.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@BeforeClass
	public static void chatServer() throws Exception {
		// Runs the chat server script once for the class; a non-zero exit code fails the class
		// before any test runs.
		assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/run.sh").inheritIO().start().waitFor());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits until some activity has been started from a, then pops its intent. Peeking leaves the
	 * intent in place for the get, and a later call sees the following start.
	 */
	static Intent next(Activity a) {
		AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Waits for exactly this text as the latest toast, then resets the toast record so a later
	 * call with the same text cannot pass on a stale toast.
	 */
	static void toast(String text) {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Per-user keys are the user id followed by the name; for example, userId 12 and "nickname"
	 * read "12nickname". With no userId stored, the prefix is 0.
	 */
	static String user(String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		return sp.getString(sp.getInt("userId", 0) + key, null);
	}

	/** The password travelled in a form body: no request address carried it. */
	static void noAddressCarries(String password) {
		// Every request query the backend recorded is searched, and the offending query becomes
		// the failure message.
		for (String query : AppHost.backend().queries) {
			assertFalse(query, query.contains(password));
		}
	}

	@Test
	public void j3LoginRemembersThePasswordLandsOnTheMainScreenAndStartsTheChat() throws Exception {
		// register returns the new account's id, which login must then store as userId.
		int id = AppHost.register("13900060001", "secret1", "小李", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This tap toggles the remember-password flag (the next test shows it turning a stored
		// true to false). Here it must turn remembering on, since the password is read back below.
		login.findViewById(R.id.agree_imageview).performClick();
		type(login, R.id.et_activity_login_phone, "13900060001");
		type(login, R.id.et_activity_login_password, "secret1");
		login.findViewById(R.id.btn_activity_login).performClick();
		assertEquals(CarworkMainActivity.class.getName(), screen(next(login)));
		toast("登录成功");
		assertEquals(id, sp.getInt("userId", 0));
		assertEquals("小李", user("nickname"));
		// The chat login is confirmed by the connection's full user: the numeric id, "@", the
		// server name and the "/Smack" resource.
		AppHost.waitFor(() -> (id + "@" + XmppUtils.SERVER_NAME + "/Smack").equals(XmppUtils.getInstance().getConnection().getUser()));

		// A fresh login screen must refill the password field from what was remembered.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("secret1", text(again, R.id.et_activity_login_password));
		noAddressCarries("secret1");
	}

	@Test
	public void j3OneTapUnchecksARememberedPassword() {
		// ISCHECK holds the remember state; one tap must flip a stored true to false and commit
		// it.
		sp.edit().putBoolean("ISCHECK", true).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.agree_imageview).performClick();
		assertFalse(sp.getBoolean("ISCHECK", true));
	}

	/** Registers through the code, password and profile screens, with a picture of this colour unless it is 0; where it lands. */
	private Intent registerOnScreens(String mobile, String password, String nickname, int sexButton, int color) throws Exception {
		// Order: phone and code on RegisterActivity, the password twice on SetPassWordActivity,
		// then nickname, sex, birthday and an optional picture on PerfectInformationActivity. Each
		// screen is built from the intent the previous one started, so its extras carry over.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_activity_login_phone, mobile);
		reg.findViewById(R.id.btn_activity_registration_password_getcode).performClick();
		toast("验证码已发送");
		// The code typed is the last captcha the backend issued for this mobile, read from its
		// accounts.
		type(reg, R.id.ed_activity_yanzheng_registr, AppHost.backend().accounts.lastCaptcha(mobile));
		reg.findViewById(R.id.agree_imageview).performClick();
		reg.findViewById(R.id.btn_next_register).performClick();
		SetPassWordActivity pwd = Robolectric.buildActivity(SetPassWordActivity.class, next(reg)).setup().get();
		type(pwd, R.id.ed_find_password, password);
		type(pwd, R.id.ed_find_repassword, password);
		pwd.findViewById(R.id.btn_activity_complete_login).performClick();
		PerfectInformationActivity info = Robolectric.buildActivity(PerfectInformationActivity.class, next(pwd)).setup().get();
		type(info, R.id.ed_nickname, nickname);
		info.findViewById(sexButton).performClick();
		info.findViewById(R.id.setage_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May; j4 expects the stored birthday
		// "1991-05-20".
		date.updateDate(1991, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date dialog's click finish before the profile is submitted.
		shadowOf(Looper.getMainLooper()).idle();
		if (color != 0) {
			// The head tap opens a dialog whose photo option starts an intent with EXTRA_OUTPUT.
			// The test writes a 64x64 PNG of the colour to that path, returns RESULT_OK and waits
			// for the upload toast.
			info.findViewById(R.id.user_head).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.usericon_pw_photo).performClick();
			Intent pick = next(info);
			Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			picture.eraseColor(color);
			try (FileOutputStream out = new FileOutputStream(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent());
			toast("上传头像成功");
		}
		// title_right_button submits the profile, which must open the main screen.
		info.findViewById(R.id.title_right_button).performClick();
		Intent main = next(info);
		assertEquals(CarworkMainActivity.class.getName(), screen(main));
		return main;
	}

	/** The main screen that the intent opens: its avatars on Home and on Mine. */
	private static ImageView[] avatars(Intent main) {
		// Reads the Home avatar, then switches to the Mine tab and idles so its avatar view exists
		// before the lookup.
		CarworkMainActivity home = Robolectric.buildActivity(CarworkMainActivity.class, main).setup().get();
		ImageView onHome = (ImageView) home.findViewById(R.id.user_icon);
		home.findViewById(R.id.mine_img_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return new ImageView[] { onHome, (ImageView) home.findViewById(R.id.mine_usericon) };
	}

	@Test
	public void j4RegisterWithCodePasswordAndProfileLandsOnTheMainScreen() throws Exception {
		Accounts accounts = AppHost.backend().accounts;
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.xieyi_textview).performClick();
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next(reg)).setup().get();
		WebView text = (WebView) agreement.findViewById(R.id.agreement_webview);
		// The agreement is loaded into the WebView as data, so the test waits for loadData and
		// searches that text.
		AppHost.waitFor(() -> shadowOf(text).getLastLoadData() != null);
		assertTrue(shadowOf(text).getLastLoadData().data.contains("拼车与隐私协议"));
		// Both avatars must show red, the colour of the uploaded picture.
		for (ImageView avatar : avatars(registerOnScreens("13900060002", "secret2", "小周", R.id.perfect_man_imagebtn, Color.RED))) {
			ProfileTest.shows(avatar, Color.RED);
		}
		Accounts.User u = accounts.users.get(sp.getInt("userId", 0));
		// The man button stores sex 1, and the password and nickname must arrive as typed.
		assertEquals("13900060002 secret2 小周 1", u.mobile + " " + u.password + " " + u.nickname + " " + u.sex);
		assertEquals("1991-05-20", user("birthday"));
		assertTrue(sp.getBoolean(u.id + "isLogined", false));
		// Fetches the stored headIcon address; pixel (5,5) of that image must still be red.
		assertEquals(Color.RED, BitmapFactory.decodeStream(new URL(u.headIcon).openStream()).getPixel(5, 5));

		// without a picture she sees the default for her sex, not the loader's (male) placeholder
		Bitmap woman = BitmapFactory.decodeResource(agreement.getResources(), R.drawable.icon_touxiang_nv);
		for (ImageView avatar : avatars(registerOnScreens("13900060009", "secret9", "林芳", R.id.perfect_woman_imagebtn, 0))) {
			ProfileTest.shows(avatar, woman.getPixel(woman.getWidth() / 2, woman.getHeight() / 2));
		}
		noAddressCarries("secret2");
	}

	@Test
	public void j5ForgottenPasswordIsResetWithTheSmsCodeAndLandsOnTheMainScreen() {
		int id = AppHost.register("13900060003", "oldpass", "小吴", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_activity_login_phone, "13900060003");
		// The find screen is built from the login screen's intent and gets no phone typed, so the
		// number typed on login must travel in that intent.
		login.findViewById(R.id.btn_activity_login_find_password).performClick();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, next(login)).setup().get();
		find.findViewById(R.id.btn_activity_registration_password_getcode).performClick();
		toast("验证已发送");
		type(find, R.id.ed_activity_yanzheng_registr, AppHost.backend().accounts.lastCaptcha("13900060003"));
		find.findViewById(R.id.btn_next_register).performClick();
		RetrievePassWordActivity reset = Robolectric.buildActivity(RetrievePassWordActivity.class, next(find)).setup().get();
		type(reset, R.id.ed_find_password, "newpass");
		type(reset, R.id.ed_find_repassword, "newpass");
		reset.findViewById(R.id.btn_activity_complete_login).performClick();
		// After the reset the app logs in; userId, the backend password and the locally kept
		// "password" must all reflect the new one.
		assertEquals(CarworkMainActivity.class.getName(), screen(next(reset)));
		toast("找回密码成功");
		assertEquals(id, sp.getInt("userId", 0));
		assertEquals("newpass", AppHost.backend().accounts.users.get(id).password);
		assertEquals("newpass", user("password"));
		noAddressCarries("newpass");
	}

	@Test
	public void j6VersionCheckOffersTheNewerVersionAndDownloadsItWithANotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The installed package and the archive at the download path get the same signatures, and
		// the path is returned for the asserts.
		File apk = signedDownload(app);
		MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
		set.findViewById(R.id.more_version_layout).performClick();
		// The version check answers after the tap, so the test waits for the offer dialog.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请升级！", ((TextView) offer.findViewById(R.id.car_dialog_content)).getText().toString());
		offer.findViewById(R.id.commit_button).performClick();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Notification 1 uses a custom content view; tip inflates it and reads tvTip until it
		// reports the finished download.
		AppHost.waitFor(() -> "下载完成，点击安装！".equals(tip(app, shadowOf(nm).getNotification(1))));
		// The notification's PendingIntent holds the install intent, whose data must be the
		// downloaded file.
		Intent install = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(apk), install.getData());
		// Checks by its leading text that the file holds the downloaded content.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("分贝拉 1.1"));

		JsonObject version = AppHost.backend().seed.getAsJsonObject("appVersion");
		// With subVersion "0", the backend version is no newer, so the same tap toasts that the
		// app is current. The finally block restores "1" so other tests see the original seed.
		version.addProperty("subVersion", "0");
		try {
			set.findViewById(R.id.more_version_layout).performClick();
			toast("已经是最新的了");
		} finally {
			version.addProperty("subVersion", "1");
		}
	}

	@Test
	public void j6ForcedUpgradeTappedTwiceLaunchesTheInstallerOnce() throws Exception {
		File apk = signedDownload(RuntimeEnvironment.getApplication());
		JsonObject version = AppHost.backend().seed.getAsJsonObject("appVersion");
		// isConsUpgrade "1" marks a forced upgrade, in which the commit tap starts the installer
		// itself.
		version.addProperty("isConsUpgrade", "1");
		try {
			MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
			set.findViewById(R.id.more_version_layout).performClick();
			AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			// Two taps. The first start must carry the APK file, and no second start may appear
			// within two seconds.
			offer.findViewById(R.id.commit_button).performClick();
			offer.findViewById(R.id.commit_button).performClick();
			assertEquals(Uri.fromFile(apk), next(set).getData());
			// waitFor ends on another start or once 2000 ms have passed; the assert then requires
			// that nothing started.
			long end = System.currentTimeMillis() + 2000;
			AppHost.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
			assertEquals(null, shadowOf(set).peekNextStartedActivity());
		} finally {
			version.addProperty("isConsUpgrade", "0");
		}
	}

	/** The place the version check downloads to, with an archive signed like the installed app. */
	static File signedDownload(Application app) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The same one-element array goes on the installed package info and on the archive info
		// registered for the path.
		Signature[] signed = { new Signature("30820122") };
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signed;
		// The path under external storage that the download writes. setPackageArchiveInfo makes
		// the package manager answer with the archive info for it.
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/Fenbelia.apk");
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		return apk;
	}

	static String tip(Application app, Notification n) {
		// Answers null while the notification is absent, so waitFor keeps polling instead of
		// throwing.
		return n == null ? null : ((TextView) n.contentView.apply(app, null).findViewById(R.id.tvTip)).getText().toString();
	}

	@Test
	public void j7MainScreenShowsTheUserAndLocatedStartAndSwitchesTabsRoleAndCommute() {
		AppHost.register("13900060004", "secret4", "小郑", "1");
		// login returns the intent of the screen it reached, and the main screen is built from it.
		Intent main = AppHost.login("13900060004", "secret4");
		// Today's date under lastShowVersionDate marks the daily version check as done, and role 0
		// starts the user as a passenger.
		sp.edit().putString("lastShowVersionDate", SystemUtil.getDate("yyyy年MM月dd日")).putInt("role", 0).commit();
		// Injects latitude 31.2455 and longitude 121.5131. The app must store the place name, the
		// city and the coordinates as strings; the assert orders them longitude first.
		LocationClient.setFix(31.2455, 121.5131);
		CarworkMainActivity home = Robolectric.buildActivity(CarworkMainActivity.class, main).setup().get();
		AppHost.waitFor(() -> "陆家嘴".equals(sp.getString("startAddress", "")));
		assertEquals("上海 121.5131 31.2455", sp.getString("startCity", "") + " " + sp.getString("startLon", "") + " " + sp.getString("startLat", ""));
		assertEquals("小郑", text(home, R.id.user_name));
		home.findViewById(R.id.find_img_layout).performClick();
		// After each tab click the test waits for a view only that tab has.
		AppHost.waitFor(() -> home.findViewById(R.id.nearby_layout) != null);
		home.findViewById(R.id.message_img_layout).performClick();
		AppHost.waitFor(() -> home.findViewById(R.id.trip_msg_layout) != null);
		home.findViewById(R.id.mine_img_layout).performClick();
		AppHost.waitFor(() -> home.findViewById(R.id.chezhu_layout) != null);
		assertEquals("小郑", text(home, R.id.mine_username));
		// On Mine, chezhu_layout stores role 1 and chengke_layout role 0, the same numbers as role
		// choice's driver and passenger buttons.
		home.findViewById(R.id.chezhu_layout).performClick();
		assertEquals(1, sp.getInt("role", -1));
		home.findViewById(R.id.chengke_layout).performClick();
		assertEquals(0, sp.getInt("role", -1));
		// The add button shows the overlay layout and a popup. Choosing the get-off-work image
		// opens Getoffwork and hides the overlay again.
		home.findViewById(R.id.add_img_layout).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_chose_gooffwork_layout).getVisibility());
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(choice.isShowing());
		choice.getContentView().findViewById(R.id.home_getoffwork_imageview).performClick();
		assertEquals(Getoffwork.class.getName(), screen(next(home)));
		assertEquals(View.GONE, home.findViewById(R.id.home_chose_gooffwork_layout).getVisibility());
	}

	@Test
	public void j8SettingsShowAboutChangePasswordTakeFeedbackAndLogOut() {
		int id = AppHost.register("13900060005", "secret5", "小王", "0");
		AppHost.login("13900060005", "secret5");
		// Waits for chat authentication so the logout below has a live connection to close.
		AppHost.waitFor(() -> XmppUtils.getInstance().getConnection().isAuthenticated());
		MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
		set.findViewById(R.id.more_aboutapp_layout).performClick();
		AppIntroduce about = Robolectric.buildActivity(AppIntroduce.class, next(set)).setup().get();
		WebView text = (WebView) about.findViewById(R.id.about_webview);
		AppHost.waitFor(() -> shadowOf(text).getLastLoadData() != null);
		assertTrue(shadowOf(text).getLastLoadData().data.contains("上下班拼车"));

		set.findViewById(R.id.updatepw_layout).performClick();
		UpdatePassWordActivity pwd = Robolectric.buildActivity(UpdatePassWordActivity.class, next(set)).setup().get();
		// Old, new and repeated password. Success must update both the backend and the locally
		// kept password.
		type(pwd, R.id.ed_jiu_password, "secret5");
		type(pwd, R.id.ed_xin_password, "better5");
		type(pwd, R.id.ed_rxin_repassword, "better5");
		pwd.findViewById(R.id.btn_sava_update_password).performClick();
		toast("修改密码成功");
		assertEquals("better5", AppHost.backend().accounts.users.get(id).password);
		assertEquals("better5", user("password"));
		// Neither the old nor the new password may appear in any request query.
		noAddressCarries("secret5");
		noAddressCarries("better5");

		set.findViewById(R.id.more_fankui_layout).performClick();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next(set)).setup().get();
		// The text holds a space and '&', and the backend must store it whole, which holds only if
		// the form value is encoded.
		type(feedback, R.id.ed_content, "希望增加 夜班车&周末线路");
		feedback.findViewById(R.id.btn_commit).performClick();
		toast("感谢您的反馈");
		assertTrue(AppHost.backend().accounts.feedbacks.contains("希望增加 夜班车&周末线路"));

		// Logging out opens role choice with isExit true, clears this user's isLogined flag and
		// disconnects chat.
		set.findViewById(R.id.more_exit_bt).performClick();
		Intent role = next(set);
		assertEquals(ChoseRoleActivity.class.getName(), screen(role));
		assertTrue(role.getBooleanExtra("isExit", false));
		assertFalse(sp.getBoolean(id + "isLogined", true));
		assertFalse(XmppUtils.getInstance().getConnection().isConnected());
	}

	@Test
	public void j1LaterStartOfALoggedInUserLogsInAutomatically() {
		AppHost.register("13900060006", "secret6", "小陈", "1");
		AppHost.login("13900060006", "secret6");
		// Marks this version's first run done so the welcome screen shows the splash. After the
		// 4-second delay, a logged-in user must go straight to the main screen.
		sp.edit().putBoolean(SystemUtil.getVersion(RuntimeEnvironment.getApplication()) + "isFirst", false).commit();
		WellcomeActivity start = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(CarworkMainActivity.class.getName(), screen(next(start)));
	}
}
