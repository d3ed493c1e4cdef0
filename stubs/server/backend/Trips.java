/*
 * Part of the backend stand-in: published trips and the two commute trips (to work, off work).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps trips in memory in insertion order; publishTrip adds a trip, while addWrokTrip updates the
 * user's first trip of that type or adds one, with a time of day on today's date and a weekday
 * map. Listings come newest first through paged, which Coupons and CustomLines also use.
 */
public class Trips {

	static class Trip {
		int id, publisher;
		/** "1" common, "21" to work, "22" off work */
		String type;
		/** "0" passenger, "1" driver */
		String role;
		String isClose = "0", isImport = "0", price, seatNum, remark = "";
		long startTime, postTime;
		JsonObject start, end, weekDay;
	}

	static final String[] DAYS = { "mon", "tues", "wed", "thur", "fri", "sat", "sun" };

	final Backend b;
	final Map<Integer, Trip> trips = new LinkedHashMap<Integer, Trip>();
	private int nextId = 1;

	Trips(Backend b) {
		this.b = b;
		b.register("api.app.trip.publishTrip", r -> {
			Trip t = fill(new Trip(), r, r.user().id, type(r.str("tripType")), role(r.need("publisherRole")));
			t.startTime = new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(r.need("startTime")).getTime();
			add(t);
			return Backend.ok("tripId", t.id + "");
		});
		b.register("api.app.trip.findMyTrips", r -> {
			int me = r.user().id;
			String isClose = "TRUE".equals(r.str("isClose")) ? "1" : "0", role = role(r.str("publisherRole"));
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Trip t : trips.values()) {
				if (t.publisher == me && t.isClose.equals(isClose) && (role == null || role.equals(t.role))) {
					rows.add(0, json(t));
				}
			}
			return paged(r, "trips", rows);
		});
		b.register("api.app.trip.getTripInfo", r -> {
			Trip t = trip(r.need("tripId"));
			Accounts.User u = b.accounts.users.get(t.publisher);
			return Backend.ok("trip", json(t), "publisher", Accounts.userJson(u), "car", "1".equals(t.role) ? car(u) : null);
		});
		b.register("api.app.trip.closeMyTrip", r -> {
			mine(r, r.need("tripId")).isClose = "1";
			return Backend.ok();
		});
		b.register("api.app.trip.getWorkTrip", r -> {
			Trip t = workTrip(r.user().id, type(r.need("tripType")));
			return t == null ? Backend.ok() : Backend.ok("workTrip", json(t));
		});
		b.register("api.app.trip.addWrokTrip", r -> {
			int me = r.user().id;
			String type = type(r.need("tripType"));
			Trip old = workTrip(me, type), t = fill(old == null ? new Trip() : old, r, me, type, role(r.need("customerRole")));
			String[] hm = r.need("startTime").split(":");
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			t.startTime = c.getTimeInMillis();
			t.remark = r.str("remark") == null ? "" : r.str("remark");
			t.weekDay = new JsonObject();
			for (String d : DAYS) {
				t.weekDay.addProperty(d, "1".equals(r.str("weekDay." + d)) ? "1" : "0");
			}
			if (old == null) {
				add(t);
			}
			return Backend.ok();
		});
		b.register("api.app.trip.setWorkTripStatus", r -> {
			mine(r, r.need("tripId")).isClose = "TRUE".equals(r.need("closeTag")) ? "1" : "0";
			return Backend.ok();
		});
	}

	/** How many trips the user has published. */
	public int countTrips(int userId) {
		int n = 0;
		for (Trip t : trips.values()) {
			if (t.publisher == userId) {
				n++;
			}
		}
		return n;
	}

	private Trip add(Trip t) {
		t.id = nextId++;
		trips.put(t.id, t);
		return t;
	}

	private Trip fill(Trip t, Backend.Request r, int publisher, String type, String role) {
		JsonObject start = location(r, "startLocation."), end = location(r, "endLocation.");
		t.publisher = publisher;
		t.type = type;
		t.role = "1".equals(role) ? "1" : "0";
		t.start = start;
		t.end = end;
		t.price = r.str("price") == null ? "" : r.str("price");
		t.seatNum = r.str("seatNum") == null ? "" : r.str("seatNum");
		t.postTime = System.currentTimeMillis();
		return t;
	}

	private static JsonObject location(Backend.Request r, String prefix) {
		JsonObject o = new JsonObject();
		o.addProperty("address", r.need(prefix + "address"));
		o.addProperty("longitude", r.str(prefix + "longitude"));
		o.addProperty("latitude", r.str(prefix + "latitude"));
		o.addProperty("city", r.str(prefix + "city"));
		return o;
	}

	private Trip workTrip(int userId, String type) {
		for (Trip t : trips.values()) {
			if (t.publisher == userId && t.type.equals(type)) {
				return t;
			}
		}
		return null;
	}

	Trip trip(String id) {
		Trip t = id == null || !id.matches("\\d{1,9}") ? null : trips.get(Integer.parseInt(id));
		if (t == null) {
			throw new Backend.Biz("NO_TRIP_ERROR", "行程不存在");
		}
		return t;
	}

	private Trip mine(Backend.Request r, String id) {
		Trip t = trip(id);
		if (t.publisher != r.user().id) {
			throw new Backend.Biz("NOT_MY_TRIP", "不是您的行程");
		}
		return t;
	}

	static String type(String v) {
		return "ON_WORK".equals(v) || "21".equals(v) ? "21" : "OFF_WORK".equals(v) || "22".equals(v) ? "22" : "1";
	}

	static String role(String v) {
		return "DRIVER".equals(v) || "1".equals(v) ? "1" : "PASSENGER".equals(v) || "0".equals(v) ? "0" : null;
	}

	static JsonObject json(Trip t) {
		JsonObject o = new JsonObject();
		o.addProperty("tripId", t.id + "");
		o.addProperty("tripType", t.type);
		o.addProperty("publisher", t.publisher + "");
		o.addProperty("publisherRole", t.role);
		o.addProperty("postTime", t.postTime + "");
		o.addProperty("startTime", t.startTime + "");
		o.addProperty("seatNum", t.seatNum);
		o.addProperty("price", t.price);
		o.addProperty("isClose", t.isClose);
		o.addProperty("isImport", t.isImport);
		o.addProperty("remark", t.remark);
		o.add("startLocation", t.start);
		o.add("endLocation", t.end);
		if (t.weekDay != null) {
			o.add("weekDay", t.weekDay);
		}
		return o;
	}

	/** The user's car with its owner, or null. */
	static JsonObject car(Accounts.User u) {
		if (u == null || u.car == null) {
			return null;
		}
		JsonObject c = u.car.deepCopy();
		c.addProperty("userId", u.id);
		return c;
	}

	/** One page (pageNo from 1, pageSize default 10) of rows under key, with the page object. */
	static JsonObject paged(Backend.Request r, String key, List<JsonElement> rows) {
		int size = Math.max(1, r.num("pageSize", 10)), no = Math.max(1, r.num("pageNo", 1));
		JsonArray a = new JsonArray();
		for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) {
			a.add(rows.get(i));
		}
		JsonObject page = new JsonObject();
		page.addProperty("pageNo", no);
		page.addProperty("pageSize", size);
		page.addProperty("totalCount", rows.size());
		page.addProperty("totalPages", (rows.size() + size - 1) / size);
		return Backend.ok(key, a, "page", page);
	}
}
