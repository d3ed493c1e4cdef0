/*
 * Part of the backend stand-in: users and their accounts (registration, login, passwords,
 * avatars), SMS captchas, the app texts and version, feedback.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Accounts {

	public static class User {
		public int id;
		public String mobile, password, nickname, sex, headIcon, headPath, age, birthday, signature;
		/** null when the user has no car; fields carId, engineNo, carNo, carModel, carColor, seatNum, isChecked */
		public JsonObject car;
	}

	final Backend b;
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** Feedback texts in the order they came. */
	public final List<String> feedbacks = new ArrayList<String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Random random = new Random();

	Accounts(Backend b) {
		this.b = b;
		b.register("api.app.regist.getCaptcha", r -> {
			String mobile = r.need("mobile");
			if (byMobile(mobile) != null) {
				throw new Backend.Biz("MOBILE_EXISTS", "该手机号已注册");
			}
			sendCaptcha(r, "regist", mobile);
			return Backend.ok();
		});
		b.register("api.app.regist.checkCaptcha", r -> checkCaptcha(r, "regist"));
		b.register("api.app.regist.setRegistPwd", r -> {
			if (r.session().get("registChecked") == null) {
				throw new Backend.Biz("CAPTCHA_NOT_CHECKED", "请先验证手机号");
			}
			r.session().put("registPassword", password(r.need("password"), r.str("verifypwd")));
			return Backend.ok();
		});
		b.register("api.app.regist.setRegistInfo", r -> {
			Map<String, Object> s = r.session();
			String mobile = (String) s.get("registChecked");
			if (s.get("registPassword") == null) {
				throw new Backend.Biz("PASSWORD_NOT_SET", "请先设置密码");
			}
			if (byMobile(mobile) != null) {
				throw new Backend.Biz("MOBILE_EXISTS", "该手机号已注册");
			}
			User u = new User();
			u.id = users.size() + 1;
			u.mobile = mobile;
			u.password = (String) s.remove("registPassword");
			u.nickname = r.need("nickname");
			u.sex = r.str("sex");
			u.age = r.str("age");
			u.birthday = birthday(r.str("birthday"));
			// a picture uploaded before the user existed moves to the user's addresses; no picture, no address
			if (s.get("headIcon") != null) {
				u.headIcon = b.putFile(headIcon(u.id), (byte[]) s.remove("headIcon"));
				u.headPath = b.putFile(headPath(u.id), (byte[]) s.remove("headPath"));
			}
			s.remove("registChecked");
			users.put(u.id, u);
			chatAccount(u.id + "", u.password);
			return signIn(r, u, "accountInfo");
		});
		b.register("api.app.login", r -> {
			User u = byMobile(r.need("mobile"));
			if (u == null || !u.password.equals(r.str("password"))) {
				throw new Backend.Biz("LOGIN_FAILED", "手机号或密码错误");
			}
			return signIn(r, u, "userInfo");
		});
		b.register("api.app.logout", r -> {
			r.session().remove("userId");
			return Backend.ok();
		});
		b.register("api.app.user.forgetPwd.getCaptcha", r -> {
			String mobile = r.need("mobile");
			if (byMobile(mobile) == null) {
				throw new Backend.Biz("MOBILE_NOT_EXISTS", "该手机号未注册");
			}
			sendCaptcha(r, "forgetPwd", mobile);
			return Backend.ok();
		});
		b.register("api.app.user.forgetPwd.checkCaptcha", r -> checkCaptcha(r, "forgetPwd"));
		b.register("api.app.user.forgetPwd.resetPwd", r -> {
			Object mobile = r.session().get("forgetPwdChecked");
			if (mobile == null) {
				throw new Backend.Biz("CAPTCHA_NOT_CHECKED", "请先验证手机号");
			}
			User u = byMobile((String) mobile);
			u.password = password(r.need("password"), r.str("verifypwd"));
			r.session().remove("forgetPwdChecked");
			chatAccount(u.id + "", u.password);
			return signIn(r, u, "accountInfo");
		});
		b.register("api.app.user.modPassword", r -> {
			User u = r.user();
			if (!u.password.equals(r.str("oldPwd"))) {
				throw new Backend.Biz("OLD_PASSWORD_WRONG", "旧密码输入错误");
			}
			u.password = password(r.need("newPwd"), r.str("rnewPwd"));
			chatAccount(u.id + "", u.password);
			return Backend.ok();
		});
		b.register("api.app.user.setHeadPic", r -> {
			Map<String, Object> s = r.session();
			if (s.get("userId") == null && s.get("registPassword") == null) {
				throw new Backend.Biz("NOT_LOGIN", "请先登录");
			}
			byte[] icon = picture(r.need("headIcon"));
			byte[] path = picture(r.need("photo"));
			if (s.get("userId") != null) {
				// the first upload gives the user's addresses; a later one replaces the picture under them
				User u = r.user();
				u.headIcon = b.putFile(headIcon(u.id), icon);
				u.headPath = b.putFile(headPath(u.id), path);
			} else {
				// before setRegistInfo the picture waits in the registration session
				s.put("headIcon", icon);
				s.put("headPath", path);
			}
			return Backend.ok();
		});
		b.register("api.app.getEquity", r -> Backend.ok("equity", b.seed.get("agreement")));
		b.register("api.app.getAppIntro", r -> Backend.ok("content", b.seed.get("appIntro")));
		b.register("api.app.getAppVersion", r -> {
			JsonObject v = b.seed.getAsJsonObject("appVersion").deepCopy();
			String name = v.get("downloadPath").getAsString();
			String apk = "分贝拉 " + v.get("mainVersion").getAsString() + "." + v.get("subVersion").getAsString() + "\n";
			v.addProperty("downloadPath", b.putFile(name, apk.repeat(2048).getBytes(StandardCharsets.UTF_8)));
			return Backend.ok("appVersionInfo", v);
		});
		b.register("api.app.feedback.addFeedback", r -> {
			feedbacks.add(r.need("content"));
			return Backend.ok();
		});
	}

	/** The captcha last sent to this phone (what the SMS would carry). */
	public String lastCaptcha(String mobile) {
		return captchas.get(mobile);
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private void sendCaptcha(Backend.Request r, String purpose, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(mobile, code);
		r.session().put(purpose + "Mobile", mobile);
		r.session().put(purpose + "Captcha", code);
		r.session().remove(purpose + "Checked");
		System.out.println("SMS " + mobile + ": " + code);
	}

	private JsonObject checkCaptcha(Backend.Request r, String purpose) {
		Object code = r.session().get(purpose + "Captcha");
		if (code == null) {
			throw new Backend.Biz("CAPTCHA_NOT_SENT", "请先获取验证码");
		}
		if (!code.equals(r.need("captcha"))) {
			throw new Backend.Biz("CAPTCHA_WRONG", "验证码错误");
		}
		r.session().remove(purpose + "Captcha");
		r.session().put(purpose + "Checked", r.session().get(purpose + "Mobile"));
		return Backend.ok();
	}

	private static String password(String password, String again) {
		if (password.length() < 6) {
			throw new Backend.Biz("PASSWORD_TOO_SHORT", "密码长度不能小于6");
		}
		if (!password.equals(again)) {
			throw new Backend.Biz("PASSWORD_NOT_SAME", "两次密码输入不一致");
		}
		return password;
	}

	/** Binds the session to the user and answers with the user and car as the app stores them. */
	private static JsonObject signIn(Backend.Request r, User u, String key) {
		r.session().put("userId", u.id);
		JsonElement car = u.car == null ? JsonNull.INSTANCE : u.car;
		return Backend.ok(key, userJson(u), "carInfo", car);
	}

	/** "yyyy-M-d" as the app sends it → epoch ms string. */
	private static String birthday(String date) {
		try {
			return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date).getTime() + "";
		} catch (Exception e) {
			return null;
		}
	}

	private static String headIcon(int userId) {
		return "head" + userId + "_s.png";
	}

	private static String headPath(int userId) {
		return "head" + userId + ".png";
	}

	/** A form value "png@<base64>" → the picture's bytes. */
	private static byte[] picture(String value) {
		return Base64.getMimeDecoder().decode(value.substring(value.indexOf('@') + 1));
	}

	/** Makes or updates the user's chat account on prosody (see stubs/prosody); failures are only logged. */
	void chatAccount(String user, String password) {
		try {
			File dir = new File("target/prosody");
			new File(dir, "data").mkdirs();
			Process p = new ProcessBuilder("prosodyctl", "--config",
					new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath(), "register", user, "localhost", password)
					.directory(dir).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				System.out.println("chat account " + user + " not made: " + out);
			}
		} catch (Exception e) {
			System.out.println("chat account " + user + " not made: " + e);
		}
	}

	/** The userInfo object the app reads after login and registration. */
	public static JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("mobile", u.mobile);
		o.addProperty("nickname", u.nickname);
		o.addProperty("sex", u.sex);
		o.addProperty("headIcon", u.headIcon);
		o.addProperty("headPath", u.headPath);
		o.addProperty("age", u.age);
		o.addProperty("birthday", u.birthday);
		o.addProperty("signature", u.signature);
		return o;
	}
}
