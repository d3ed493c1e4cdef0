/*
 * Checks the rules the account screens rest on: local input checks, wrong codes and passwords,
 * session renewal, and backend business errors shown as toasts. Every refusal goes through click,
 * which taps, waits for the exact toast and asserts that no screen was started, proving the
 * refusal stopped the flow. Typing, toasts and following intents reuse AccountJobsTest's static
 * helpers. Users and captchas are read from the backend through AppHost.
 */
package com.fenbelia.account;

import static com.fenbelia.account.AccountJobsTest.next;
import static com.fenbelia.account.AccountJobsTest.screen;
import static com.fenbelia.account.AccountJobsTest.toast;
import static com.fenbelia.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenbelia.AppHost;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.FindPwdActivity;
import com.fenbelia.LoginActivity;
import com.fenbelia.R;
import com.fenbelia.RegisterActivity;
import com.fenbelia.SetPassWordActivity;
import com.fenbelia.UpdatePassWordActivity;
import com.fenbelia.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the account jobs rest on: input checks, session renewal (code 21), business errors (code 9). */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * The same default preferences the screens write.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * getNextStartedActivity is null only if the tap started nothing since the last intent was
	 * consumed.
	 */
	private static void click(Activity a, int id, String message) {
		a.findViewById(id).performClick();
		toast(message);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void badInputIsRefusedWithTheScreensMessage() {
		AppHost.register("13900061001", "secret1", "小林", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Login refusals in order: both fields empty, a seven-digit phone, then the right phone
		// with an empty password.
		click(login, R.id.btn_activity_login, "不输手机号和密码就想进入，臣妾做不到啊");
		type(login, R.id.et_activity_login_phone, "1390006");
		type(login, R.id.et_activity_login_password, "secret1");
		click(login, R.id.btn_activity_login, "亲，木有这个名字啊");
		type(login, R.id.et_activity_login_phone, "13900061001");
		type(login, R.id.et_activity_login_password, "");
		click(login, R.id.btn_activity_login, "不输密码就想进入");

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_activity_login_phone, "13900061002");
		reg.findViewById(R.id.btn_activity_registration_password_getcode).performClick();
		toast("验证码已发送");
		// A code that differs from the issued one in its last digit only.
		type(reg, R.id.ed_activity_yanzheng_registr, wrong(AppHost.backend().accounts.lastCaptcha("13900061002")));
		reg.findViewById(R.id.agree_imageview).performClick();
		click(reg, R.id.btn_next_register, "好好看看你的验证码短信了啦～");
		// Built without an intent. Five characters is refused as too short; six passes the length
		// check but must match the repeat.
		SetPassWordActivity pwd = Robolectric.buildActivity(SetPassWordActivity.class).setup().get();
		type(pwd, R.id.ed_find_password, "abc12");
		type(pwd, R.id.ed_find_repassword, "abc12");
		click(pwd, R.id.btn_activity_complete_login, "妈妈说密码要长长长长长。。。。");
		// Only the first field changes, so "abc123" against "abc12" triggers the mismatch message.
		type(pwd, R.id.ed_find_password, "abc123");
		click(pwd, R.id.btn_activity_complete_login, "小糊涂仙，两次密码要一致的～");

		login.findViewById(R.id.btn_activity_login_find_password).performClick();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, next(login)).setup().get();
		find.findViewById(R.id.btn_activity_registration_password_getcode).performClick();
		toast("验证已发送");
		// The captcha for 13900061001 is used because the find screen came from the login screen
		// where that phone was typed.
		type(find, R.id.ed_activity_yanzheng_registr, wrong(AppHost.backend().accounts.lastCaptcha("13900061001")));
		click(find, R.id.btn_next_register, "操作失败");

		AppHost.login("13900061001", "secret1");
		UpdatePassWordActivity update = Robolectric.buildActivity(UpdatePassWordActivity.class).setup().get();
		type(update, R.id.ed_jiu_password, "secret9");
		type(update, R.id.ed_xin_password, "better1");
		type(update, R.id.ed_rxin_repassword, "better1");
		// A wrong old password is refused, and the backend password must stay "secret1".
		click(update, R.id.btn_sava_update_password, "旧密码输入错误");
		assertEquals("secret1", AppHost.backend().accounts.users.get(sp.getInt("userId", 0)).password);
	}

	private static String wrong(String code) {
		// Keeps the first five characters and makes the sixth "1" or "0", whichever differs from
		// the code's last; for example, "482730" gives "482731" and "482735" gives "482730". This
		// assumes at least six characters; longer codes are cut to six.
		return code.endsWith("0") ? code.substring(0, 5) + "1" : code.substring(0, 5) + "0";
	}

	@Test
	public void anExpiredSessionIsRenewedAndTheRequestSentAgain() {
		AppHost.register("13900061003", "secret3", "小赵", "0");
		// An invalid session id is set before login. Login must still land on the main screen,
		// with a different session id stored.
		sp.edit().putString("sessionId", "expired").commit();
		assertEquals(CarworkMainActivity.class.getName(), screen(AppHost.login("13900061003", "secret3")));
		String sid = sp.getString("sessionId", "");
		assertNotEquals("expired", sid);
		// the renewed session is the one that logged in: a call that needs the user gets past the login check
		assertEquals("旧密码输入错误", AppHost.call(sid, "api.app.user.modPassword", "oldPwd", "x", "newPwd", "better3", "rnewPwd", "better3")
				.getAsJsonArray("subErrors").get(0).getAsJsonObject().get("message").getAsString());
	}

	@Test
	public void businessErrorsShowTheBackendsMessage() {
		AppHost.register("13900061004", "secret4", "小孙", "1");
		// a live session, as the role choice's version check leaves it (a code 9 answering the retry after code 21 is not shown)
		SystemUtil.checkin(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_activity_login_phone, "13900061004");
		type(login, R.id.et_activity_login_password, "secret5");
		// A wrong password for a registered phone, then registering that existing phone, must each
		// toast the backend's message.
		click(login, R.id.btn_activity_login, "手机号或密码错误");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_activity_login_phone, "13900061004");
		click(reg, R.id.btn_activity_registration_password_getcode, "该手机号已注册");
		// Types an unregistered number into the earlier login screen, so the find screen built
		// from its intent asks about that number.
		type(login, R.id.et_activity_login_phone, "13900061005");
		login.findViewById(R.id.btn_activity_login_find_password).performClick();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, next(login)).setup().get();
		click(find, R.id.btn_activity_registration_password_getcode, "该手机号未注册");
	}
}
