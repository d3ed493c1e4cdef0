/*
 * Part of the backend stand-in: user profiles (one's own edits, anyone's page) and the car each
 * user registers, kept in Accounts.User.car.
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;

/**
 * Serves profile and car requests from in-memory state: getUser and getUserCar look up any user by
 * userId, the other handlers act on the session user, and each user holds at most one car whose
 * plate is checked against PLATE.
 */
public class Cars {

	/** The plate rule the app itself checks (StringUtil.isCarNoValid). */
	static final String PLATE = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Za-z][A-Za-z0-9]{5}$";
	/** carNo first, so that a bad plate is refused before anything changes. */
	static final String[] FIELDS = { "carNo", "carModel", "carColor", "engineNo", "seatNum" };

	final Backend b;
	private int nextId = 1;

	Cars(Backend b) {
		this.b = b;
		b.register("api.app.user.getUser", r -> {
			Accounts.User u = user(r);
			return Backend.ok("userInfo", Accounts.userJson(u), "tripCount", b.trips.countTrips(u.id) + "",
					"orderCount", b.carpool.countOrders(u.id) + "");
		});
		b.register("api.app.user.modUserInfo", r -> {
			Accounts.User u = r.user();
			String birthday = r.str("birthday");
			if (birthday != null) {
				u.birthday = new SimpleDateFormat("yyyy-M-d").parse(birthday).getTime() + "";
			}
			u.nickname = r.params.getOrDefault("nickname", u.nickname);
			u.sex = r.params.getOrDefault("sex", u.sex);
			u.age = r.params.getOrDefault("age", u.age);
			u.signature = r.params.getOrDefault("signAture", u.signature);
			return Backend.ok();
		});
		b.register("api.app.car.addCar", r -> {
			Accounts.User u = r.user();
			if (u.car != null) {
				throw new Backend.Biz("CAR_EXISTS", "您已添加过车辆");
			}
			plate(r.need("carNo"));
			JsonObject car = new JsonObject();
			car.addProperty("carId", nextId++ + "");
			for (String f : FIELDS) {
				car.addProperty(f, r.need(f));
			}
			car.addProperty("isChecked", "0");
			u.car = car;
			return Backend.ok();
		});
		b.register("api.app.car.modCar", r -> {
			JsonObject car = r.user().car;
			String carId = r.str("carId");
			if (car == null || carId != null && !carId.isEmpty() && !carId.equals(car.get("carId").getAsString())) {
				throw new Backend.Biz("NO_CAR", "车辆不存在");
			}
			for (String f : FIELDS) {
				String v = r.str(f);
				if (v == null || v.isEmpty()) {
					continue;
				}
				if (f.equals("carNo") && !v.equals(car.get(f).getAsString())) {
					plate(v);
					car.addProperty("isChecked", "0");
				}
				car.addProperty(f, v);
			}
			return Backend.ok();
		});
		b.register("api.app.car.getMyCar", r -> Backend.ok("car", r.user().car));
		b.register("api.app.car.getUserCar", r -> Backend.ok("car", user(r).car));
	}

	private Accounts.User user(Backend.Request r) {
		Accounts.User u = b.accounts.users.get(r.num("userId", 0));
		if (u == null) {
			throw new Backend.Biz("NO_USER", "用户不存在");
		}
		return u;
	}

	private static void plate(String carNo) {
		if (!carNo.matches(PLATE)) {
			throw new Backend.Biz("CAR_NO_ERROR", "车牌号格式不正确");
		}
	}
}
