/*
 * Part of the backend stand-in: coupons, redeemed once from the activation codes in seed.json
 * (couponCodes) and spent when a bus order that carries one is paid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the seeded codes and the coupons issued from them in memory; each code can be exchanged
 * once, and a coupon's status comes from its used flag and expiry date, which usable checks and
 * use sets.
 */
public class Coupons {

	static final String EXCHANGE_ERROR = "isv.api-app-coupon-exchangeCoupon-service-error:";

	static class Coupon {
		int couponId, userId, money;
		/** "coupon" or "experience" */
		String type;
		/** yyyy-MM-dd */
		String expDate;
		boolean used;
	}

	final Backend b;
	/** code → {money, type, expDate} */
	final Map<String, JsonObject> codes = new HashMap<String, JsonObject>();
	final Set<String> usedCodes = new HashSet<String>();
	final List<Coupon> coupons = new ArrayList<Coupon>();
	private int nextId = 301;

	Coupons(Backend b) {
		this.b = b;
		for (JsonElement e : b.seed.getAsJsonArray("couponCodes")) {
			codes.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
		}
		b.register("api.app.coupon.findCoupons", r -> {
			int me = r.user().id;
			JsonArray a = new JsonArray();
			for (Coupon c : coupons) {
				if (c.userId == me && "0".equals(status(c))) {
					a.add(json(c));
				}
			}
			return Backend.ok("coupons", a);
		});
		b.register("api.app.coupon.findMyCoupons", r -> {
			int me = r.user().id;
			boolean current = r.num("isEffective", 1) == 1;
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Coupon c : coupons) {
				if (c.userId == me && "0".equals(status(c)) == current) {
					JsonObject j = json(c);
					j.addProperty("status", status(c));
					rows.add(0, j);
				}
			}
			return Trips.paged(r, "coupons", rows);
		});
		b.register("api.app.coupon.exchangeCoupon", r -> {
			int me = r.user().id;
			String code = r.need("activationCode").trim().toUpperCase();
			JsonObject o = codes.get(code);
			if (o == null) {
				throw new Backend.Biz(EXCHANGE_ERROR + "ACTIVATIONCODE_ERROR", "兑换码错误");
			}
			if (usedCodes.contains(code) || LocalDate.parse(o.get("expDate").getAsString()).isBefore(LocalDate.now())) {
				throw new Backend.Biz(EXCHANGE_ERROR + "ACTIVATIONCODE_TIMEOUT", "兑换码已使用或已过期");
			}
			usedCodes.add(code);
			Coupon c = new Coupon();
			c.couponId = nextId++;
			c.userId = me;
			c.money = o.get("money").getAsInt();
			c.type = o.get("type").getAsString();
			c.expDate = o.get("expDate").getAsString();
			coupons.add(c);
			return Backend.ok("message", "coupon".equals(c.type) ? "兑换成功，获得" + c.money + "元优惠券" : "兑换成功，获得一张体验券");
		});
	}

	/** "0" usable, "1" used, "2" expired */
	static String status(Coupon c) {
		return c.used ? "1" : LocalDate.parse(c.expDate).isBefore(LocalDate.now()) ? "2" : "0";
	}

	static JsonObject json(Coupon c) {
		JsonObject o = new JsonObject();
		o.addProperty("couponId", c.couponId);
		o.addProperty("money", c.money);
		o.addProperty("type", c.type);
		o.addProperty("expDate", c.expDate);
		return o;
	}

	/** The user's coupon if it can still be spent, else a business error. */
	Coupon usable(int userId, int couponId) {
		for (Coupon c : coupons) {
			if (c.couponId == couponId && c.userId == userId && "0".equals(status(c))) {
				return c;
			}
		}
		throw new Backend.Biz("COUPON_INVALID", "优惠券不可用");
	}

	void use(int couponId) {
		for (Coupon c : coupons) {
			if (c.couponId == couponId) {
				c.used = true;
			}
		}
	}
}
