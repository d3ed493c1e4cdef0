/*
 * Part of the backend stand-in: matches and nearby trips, carpool requests (demands), carpool
 * orders and the log of calls to imported trips' publishers.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Carpool {

	static final String REPLY_ERROR = "isv.api-app-demand-replyCarpoolDemand-service-error:";

	static class Demand {
		int id, asker, answerer, orderId;
		Trips.Trip askerTrip, answerTrip;
		/** "0" waiting, "1" agreed, "2" refused */
		String status = "0";
		long requestTime, responseTime;
	}

	static class Order {
		int id, asker, answerer;
		Trips.Trip askerTrip, answerTrip;
		/** "0" waiting to board, "1" boarded, "2" cancelled */
		String status = "0";
		long createTime;
	}

	final Backend b;
	final Trips trips;
	final Map<Integer, Demand> demands = new LinkedHashMap<Integer, Demand>();
	final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	/** Recorded calls: askerId, askerPhone, answerPhone, tripId. */
	public final List<JsonObject> calls = new ArrayList<JsonObject>();

	Carpool(Backend b) {
		this.b = b;
		this.trips = b.trips;
		b.register("api.app.trip.findMatchTrips", r -> {
			Trips.Trip mine = trips.trip(r.need("tripId"));
			List<Trips.Trip> found = new ArrayList<Trips.Trip>();
			for (Trips.Trip t : trips.trips.values()) {
				long dt = Math.abs(t.startTime - mine.startTime);
				if (!"1".equals(mine.type)) {
					dt %= 86400000L;
					dt = Math.min(dt, 86400000L - dt);
				}
				if ("0".equals(t.isClose) && t.publisher != mine.publisher && !t.role.equals(mine.role)
						&& t.type.equals(mine.type) && dt <= 3600000L && distance(t, lon(mine.start), lat(mine.start)) <= 5000) {
					found.add(t);
				}
			}
			return rows(r, found, lon(mine.start), lat(mine.start));
		});
		b.register("api.app.trip.findNearbyTrips", r -> {
			int me = r.user().id;
			double lon = r.dbl("longitude", Double.NaN), lat = r.dbl("latitude", Double.NaN);
			String role = Trips.role(r.str("publisherRole")), sex = r.str("sex");
			double min = r.dbl("minPrice", 0), max = r.dbl("maxPrice", Double.MAX_VALUE);
			List<Trips.Trip> found = new ArrayList<Trips.Trip>();
			for (Trips.Trip t : trips.trips.values()) {
				double price = t.price.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(t.price) : 0;
				if ("0".equals(t.isClose) && t.publisher != me && (role == null || role.equals(t.role))
						&& (sex == null || sex.isEmpty() || sex.equals(user(t.publisher).sex))
						&& price >= min && price <= max && distance(t, lon, lat) <= 10000) {
					found.add(t);
				}
			}
			return rows(r, found, lon, lat);
		});
		b.register("api.app.demand.sendMatchTripDemand", r -> {
			int me = r.user().id;
			Trips.Trip answer = trips.trip(r.need("answerTrip"));
			Trips.Trip asker = r.str("askerTrip") == null || r.str("askerTrip").isEmpty() ? null : trips.trip(r.str("askerTrip"));
			if (answer.publisher == me) {
				throw new Backend.Biz("OWN_TRIP_ERROR", "不能向自己的行程发送请求");
			}
			if (asker != null && asker.publisher != me) {
				throw new Backend.Biz("NOT_MY_TRIP", "不是您的行程");
			}
			if ("1".equals(answer.isClose) || asker != null && "1".equals(asker.isClose)) {
				throw new Backend.Biz("TRIP_HAS_CLOSED_ERROR", "行程已关闭");
			}
			for (Demand d : demands.values()) {
				if (d.asker == me && d.answerTrip == answer && "0".equals(d.status)) {
					throw new Backend.Biz("DEMAND_EXISTS_ERROR", "已发送过请求，请等待对方确认");
				}
			}
			Demand d = new Demand();
			d.id = demands.size() + 1;
			d.asker = me;
			d.answerer = answer.publisher;
			d.askerTrip = asker;
			d.answerTrip = answer;
			d.requestTime = System.currentTimeMillis();
			demands.put(d.id, d);
			return Backend.ok("demandId", d.id + "");
		});
		b.register("api.app.demand.findMyDemands", r -> {
			int me = r.user().id;
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Demand d : demands.values()) {
				if (d.asker == me || d.answerer == me) {
					JsonObject o = new JsonObject();
					o.addProperty("demandId", d.id + "");
					o.add("user", Accounts.userJson(user(d.asker == me ? d.answerer : d.asker)));
					o.addProperty("result", d.status);
					o.addProperty("sysMsg", sysMsg(d, me));
					o.addProperty("requestTime", d.requestTime + "");
					o.addProperty("responseTime", d.responseTime == 0 ? "" : d.responseTime + "");
					rows.add(0, o);
				}
			}
			return Trips.paged(r, "demands", rows);
		});
		b.register("api.app.demand.getDemandInfo", r -> {
			int me = r.user().id;
			Demand d = demands.get(r.num("id", 0));
			if (d == null || d.asker != me && d.answerer != me) {
				throw new Backend.Biz("NO_DEMAND_ERROR", "请求不存在");
			}
			JsonObject demand = new JsonObject();
			demand.addProperty("demandId", d.id + "");
			demand.addProperty("orderId", d.orderId == 0 ? "" : d.orderId + "");
			demand.addProperty("demandStatus", d.status);
			demand.addProperty("asker", d.asker);
			demand.addProperty("sysMsg", sysMsg(d, me));
			JsonObject o = parties(d.asker, d.answerer, d.askerTrip, d.answerTrip);
			o.add("demand", demand);
			return o;
		});
		b.register("api.app.demand.replyCarpoolDemand", r -> {
			Demand d = demands.get(r.num("demandId", 0));
			if (d == null || d.answerer != r.user().id) {
				throw new Backend.Biz(REPLY_ERROR + "NO_DEMAND_ERROR", "请求不存在");
			}
			if (!"0".equals(d.status)) {
				throw new Backend.Biz(REPLY_ERROR + "DEAL_OTHER_ERROR", "该请求已处理");
			}
			boolean agree = "1".equals(r.need("result"));
			if (agree) {
				if ("1".equals(d.answerTrip.isClose) || d.askerTrip != null && "1".equals(d.askerTrip.isClose)) {
					throw new Backend.Biz(REPLY_ERROR + "TRIP_HAS_CLOSED_ERROR", "行程已关闭");
				}
				Trips.Trip driverTrip = "1".equals(d.answerTrip.role) ? d.answerTrip : d.askerTrip;
				if (driverTrip != null) {
					int seats = driverTrip.seatNum.matches("\\d+") ? Integer.parseInt(driverTrip.seatNum) : 0;
					if (seats <= 0) {
						throw new Backend.Biz(REPLY_ERROR + "NO_SEAT_ERROR", "座位已满");
					}
					driverTrip.seatNum = seats - 1 + "";
				}
				Order o = new Order();
				o.id = orders.size() + 1;
				o.asker = d.asker;
				o.answerer = d.answerer;
				o.askerTrip = d.askerTrip;
				o.answerTrip = d.answerTrip;
				o.createTime = System.currentTimeMillis();
				orders.put(o.id, o);
				d.orderId = o.id;
			}
			d.status = agree ? "1" : "2";
			d.responseTime = System.currentTimeMillis();
			return d.orderId == 0 ? Backend.ok() : Backend.ok("orderId", d.orderId + "");
		});
		b.register("api.app.order.findMyOrders", r -> {
			int me = r.user().id;
			boolean finished = r.num("finished", 0) == 1;
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Order o : orders.values()) {
				if ((o.asker == me || o.answerer == me) && finished != "0".equals(o.status)) {
					rows.add(0, row(o, me));
				}
			}
			return Trips.paged(r, "orders", rows);
		});
		b.register("api.app.order.findTripOrders", r -> {
			int me = r.user().id;
			Trips.Trip t = trips.trip(r.need("tripId"));
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Order o : orders.values()) {
				if (t.publisher == me && (o.askerTrip == t || o.answerTrip == t)) {
					rows.add(0, row(o, me));
				}
			}
			return Trips.paged(r, "orders", rows);
		});
		b.register("api.app.order.getOrder", r -> {
			Order o = order(r);
			JsonObject order = new JsonObject();
			order.addProperty("orderId", o.id);
			order.addProperty("asker", o.asker);
			order.addProperty("orderStatus", o.status);
			order.addProperty("createTime", o.createTime + "");
			JsonObject reply = parties(o.asker, o.answerer, o.askerTrip, o.answerTrip);
			reply.add("order", order);
			return reply;
		});
		b.register("api.app.order.setOrderStatus", r -> {
			Order o = order(r);
			String status = r.need("orderStatus");
			if (!"0".equals(o.status)) {
				throw new Backend.Biz("ORDER_HAS_DEALT_ERROR", "订单已处理");
			}
			if (!"1".equals(status) && !"2".equals(status)) {
				throw new Backend.Biz("INVALID_ORDER_STATUS", "无效的订单状态");
			}
			Trips.Trip driverTrip = "1".equals(o.answerTrip.role) ? o.answerTrip : o.askerTrip;
			if ("2".equals(status) && driverTrip != null && driverTrip.seatNum.matches("\\d+")) {
				driverTrip.seatNum = Integer.parseInt(driverTrip.seatNum) + 1 + "";
			}
			o.status = status;
			return Backend.ok();
		});
		b.register("api.app.carpool.log.recordCall", r -> {
			JsonObject c = new JsonObject();
			for (String k : new String[] { "askerId", "askerPhone", "answerPhone", "tripId" }) {
				c.addProperty(k, r.str(k));
			}
			calls.add(c);
			return Backend.ok();
		});
	}

	/** How many carpool orders the user takes part in. */
	public int countOrders(int userId) {
		int n = 0;
		for (Order o : orders.values()) {
			if (o.asker == userId || o.answerer == userId) {
				n++;
			}
		}
		return n;
	}

	private Accounts.User user(int id) {
		return b.accounts.users.get(id);
	}

	private Order order(Backend.Request r) {
		Order o = orders.get(r.num("orderId", 0));
		if (o == null || o.asker != r.user().id && o.answerer != r.user().id) {
			throw new Backend.Biz("NO_ORDER_ERROR", "订单不存在");
		}
		return o;
	}

	/** The request's text as the given user sees it. */
	private static String sysMsg(Demand d, int me) {
		boolean asked = d.asker == me;
		if ("0".equals(d.status)) {
			return asked ? "等待对方确认" : "请求与您拼车";
		}
		boolean agreed = "1".equals(d.status);
		return asked ? (agreed ? "对方已同意您的拼车请求" : "对方已拒绝您的拼车请求") : (agreed ? "您已同意拼车请求" : "您已拒绝拼车请求");
	}

	/** askerTrip, answerTrip, askerInfo, answerInfo and the driver's car, as the details read them. */
	private JsonObject parties(int asker, int answerer, Trips.Trip askerTrip, Trips.Trip answerTrip) {
		String answerRole = answerTrip.role, askerRole = "1".equals(answerRole) ? "0" : "1";
		return Backend.ok("askerTrip", askerTrip == null ? null : Trips.json(askerTrip),
				"answerTrip", Trips.json(answerTrip), "askerInfo", info(asker, askerRole), "answerInfo", info(answerer, answerRole),
				"car", Trips.car(user("1".equals(answerRole) ? answerer : asker)));
	}

	private JsonObject info(int id, String role) {
		JsonObject o = Accounts.userJson(user(id));
		o.addProperty("userId", id + "");
		o.addProperty("userRole", role);
		return o;
	}

	/** An order as the lists show it: the other party with its role and car. */
	private JsonObject row(Order o, int me) {
		int other = o.asker == me ? o.answerer : o.asker;
		// the answering side has its trip's role, the asking side the other one
		String otherRole = (other == o.answerer) == "1".equals(o.answerTrip.role) ? "1" : "0";
		JsonObject user = info(other, otherRole);
		user.add("car", "1".equals(otherRole) ? Trips.car(user(other)) : null);
		JsonObject row = new JsonObject();
		row.addProperty("orderId", o.id + "");
		row.addProperty("createTime", o.createTime + "");
		row.addProperty("orderStatus", o.status);
		row.addProperty("isAskerConfirm", "1");
		row.addProperty("isAnswerConfirm", "1");
		row.addProperty("askerTrip", o.askerTrip == null ? "" : o.askerTrip.id + "");
		row.addProperty("answerTrip", o.answerTrip.id + "");
		row.add("user", user);
		return row;
	}

	private static String str(JsonObject o, String k) {
		return o == null || o.get(k) == null || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	private static double lon(JsonObject loc) {
		return num(loc, "longitude");
	}

	private static double lat(JsonObject loc) {
		return num(loc, "latitude");
	}

	private static double num(JsonObject loc, String k) {
		try {
			return Double.parseDouble(loc.get(k).getAsString());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** Metres between a trip's start and a point (NaN when either is unknown). */
	private static double distance(Trips.Trip t, double lon, double lat) {
		double la1 = Math.toRadians(lat(t.start)), la2 = Math.toRadians(lat);
		double a = Math.pow(Math.sin((la1 - la2) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(lon(t.start) - lon) / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
	}

	/** The found trips nearest first, one page of the rows MatchTripAdapter reads. */
	private JsonObject rows(Backend.Request r, List<Trips.Trip> found, double lon, double lat) {
		found.sort((x, y) -> Double.compare(distance(x, lon, lat), distance(y, lon, lat)));
		List<JsonElement> rows = new ArrayList<JsonElement>();
		for (Trips.Trip t : found) {
			Accounts.User u = user(t.publisher);
			JsonObject car = "1".equals(t.role) ? Trips.car(u) : null;
			JsonObject o = new JsonObject();
			o.addProperty("tripId", t.id + "");
			o.addProperty("publisherId", u.id + "");
			o.addProperty("headIcon", u.headIcon);
			o.addProperty("sex", u.sex);
			o.addProperty("nickName", u.nickname);
			o.addProperty("publisherAge", u.age);
			o.addProperty("role", t.role);
			o.addProperty("isChecked", str(car, "isChecked"));
			o.addProperty("carName", str(car, "carModel"));
			o.addProperty("carColor", str(car, "carColor"));
			o.addProperty("carNo", str(car, "carNo"));
			o.addProperty("price", t.price);
			o.addProperty("seatNum", t.seatNum);
			o.addProperty("startAddress", t.start.get("address").getAsString());
			o.addProperty("endAddress", t.end.get("address").getAsString());
			o.addProperty("startLongitude", lon(t.start));
			o.addProperty("startLatitude", lat(t.start));
			o.addProperty("startTime", t.startTime + "");
			rows.add(o);
		}
		return Trips.paged(r, "trips", rows);
	}
}
