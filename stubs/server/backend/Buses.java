/*
 * Part of the backend stand-in: commuter bus lines, their turns (a line's run on one date),
 * presell dates, bus orders and pay, day tickets and month tickets.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Buses {

	/** One direction at one time of day (seed busLines); back lists its return lines. */
	static class Line {
		int lineId, seatCount, timeLong;
		String city, carNo, startTime;
		double price, orgiPrice;
		/** address, lon, lat */
		JsonObject start, end;
		List<Integer> back = new ArrayList<Integer>();
	}

	static class Turn {
		int turnId, sold;
		Line line;
		LocalDate date;
	}

	static class Order {
		int orderId, userId, seatNum, couponId;
		Line line, back;
		List<LocalDate> dates;
		double money, payMent;
		/** "0" unpaid, "1" paid, "2" cancelled */
		String status = "0", payType, serialNum;
		long createTime, payTime;
		boolean month;
	}

	static class Ticket {
		String ticketId;
		Order order;
		Turn turn;
	}

	final Backend b;
	final Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
	final Map<String, Turn> turns = new HashMap<String, Turn>();
	final Map<Integer, Turn> turnsById = new HashMap<Integer, Turn>();
	final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	final List<Ticket> tickets = new ArrayList<Ticket>();
	private int nextTurnId = 5001, nextOrderId = 10001, nextTicketId = 800001;

	Buses(Backend b) {
		this.b = b;
		for (JsonElement e : b.seed.getAsJsonArray("busLines")) {
			Line l = new Gson().fromJson(e, Line.class);
			lines.put(l.lineId, l);
		}
		b.register("api.app.bus.findLines", r -> {
			String city = city(r.str("city"));
			LocalDate d = date(r.str("startDate"));
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Line l : lines.values()) {
				if (city(l.city).equals(city)) {
					rows.add(entity(l, d));
				}
			}
			return Trips.paged(r, "lineInfo", rows);
		});
		b.register("api.app.bus.getLine", r -> Backend.ok("info", entity(line(r.str("lineId")), date(r.str("startDate")))));
		b.register("api.app.bus.getTurnInfo", r -> {
			Turn t = turnsById.get(r.num("turnId", 0));
			if (t == null) {
				throw new Backend.Biz("TURN_NOT_FOUND", "班次不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("turnId", t.turnId);
			o.addProperty("startAddress", address(t.line.start));
			o.add("startLon", t.line.start.get("lon"));
			o.add("startLat", t.line.start.get("lat"));
			o.addProperty("startTime", ms(t) + "");
			o.addProperty("readyTime", ms(t) - 10 * 60000 + "");
			o.addProperty("carNo", t.line.carNo);
			return Backend.ok("turnInfo", o);
		});
		b.register("api.app.bus.getPresellDate", r -> {
			JsonObject o = new JsonObject();
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-M-d");
			o.addProperty("startDate", presellStart().format(f));
			o.addProperty("endDate", presellEnd().format(f));
			return Backend.ok("dateRange", o);
		});
		b.register("api.app.bus.getPresellOther", r -> {
			Line l = line(r.str("lineId"));
			LocalDate d = presellStart();
			JsonObject o = Backend.ok("currentInfo", turnJson(turn(l, d)));
			if (!l.back.isEmpty()) {
				o.add("otherInfo", turnJson(turn(line(l.back.get(0) + ""), d)));
			}
			return o;
		});
		b.register("api.app.bus.getPresellMore", r -> {
			Line l = line(r.str("lineId"));
			LocalDate d = date(r.str("startDate"));
			JsonArray a = new JsonArray();
			for (int i = 1; i < l.back.size(); i++) {
				a.add(turnJson(turn(line(l.back.get(i) + ""), d)));
			}
			return Backend.ok("baseBusTurnInfo", a);
		});
		b.register("api.app.bus.order.addOrder", r -> {
			Order o = new Order();
			o.userId = r.user().id;
			o.line = line(r.need("lineId"));
			if (r.str("backLineId") != null && !r.str("backLineId").isEmpty()) {
				o.back = line(r.str("backLineId"));
				if (!o.line.back.contains(o.back.lineId)) {
					throw new Backend.Biz("NOT_BACK_LINE", "返程班次不属于该线路");
				}
			}
			o.seatNum = r.num("seatNum", 1);
			if (o.seatNum < 1) {
				throw new Backend.Biz("SEAT_NUM", "请选择座位数");
			}
			TreeSet<LocalDate> dates = new TreeSet<LocalDate>();
			List<LocalDate> open = presellDays();
			for (String s : (r.str("turnDate") == null ? "" : r.str("turnDate")).split(",")) {
				if (!s.trim().isEmpty()) {
					LocalDate d = LocalDate.parse(s.trim());
					if (!open.contains(d)) {
						throw new Backend.Biz("NOT_PRESELL", d + " 不在预售期内");
					}
					dates.add(d);
				}
			}
			if (dates.isEmpty()) {
				throw new Backend.Biz("NO_DATE", "请选择班次日期");
			}
			o.dates = new ArrayList<LocalDate>(dates);
			for (Line l : o.back == null ? List.of(o.line) : List.of(o.line, o.back)) {
				for (LocalDate d : o.dates) {
					Turn t = turn(l, d);
					if (t.sold + o.seatNum > l.seatCount) {
						throw new Backend.Biz("SOLD_OUT", d.getMonthValue() + "月" + d.getDayOfMonth() + "日 " + l.startTime + " 班次余票不足");
					}
				}
			}
			take(o, o.seatNum);
			o.money = o.payMent = (o.line.price + (o.back == null ? 0 : o.back.price)) * o.dates.size() * o.seatNum;
			open.remove(presellEnd());
			o.month = o.dates.containsAll(open);
			o.orderId = nextOrderId++;
			o.createTime = System.currentTimeMillis();
			orders.put(o.orderId, o);
			return Backend.ok("orderId", o.orderId);
		});
		b.register("api.app.bus.order.getOrder", r -> {
			Order o = order(r);
			JsonObject j = orderJson(o);
			j.addProperty("isMonthTicket", o.month ? 1 : 0);
			j.addProperty("lineId", o.line.lineId);
			j.addProperty("payMent", o.payMent);
			JsonObject reply = Backend.ok("order", j, "lines", lineList(o, o.line, "0"));
			if (o.back != null) {
				reply.add("backLines", lineList(o, o.back, "1"));
			}
			return reply;
		});
		b.register("api.app.bus.order.choseCoupon", r -> {
			Order o = unpaid(order(r));
			Coupons.Coupon c = b.coupons.usable(o.userId, r.num("couponId", 0));
			o.couponId = c.couponId;
			o.payMent = Math.max(0, o.money - c.money);
			return Backend.ok("payMent", o.payMent);
		});
		b.register("api.app.bus.order.cancelOrder", r -> {
			Order o = unpaid(order(r));
			o.status = "2";
			take(o, -o.seatNum);
			return Backend.ok();
		});
		b.register("api.app.bus.order.payOrder", r -> {
			pay(unpaid(order(r)), r.str("payType"));
			return Backend.ok();
		});
		b.register("api.app.bus.order.findOrders", r -> {
			int me = r.user().id;
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Order o : orders.values()) {
				if (o.userId == me) {
					JsonObject j = orderJson(o);
					j.add("lineInfo", lineJson(o.line, o.dates.get(0), "0"));
					if (o.back != null) {
						j.add("backLineInfo", lineJson(o.back, o.dates.get(0), "1"));
					}
					rows.add(0, j);
				}
			}
			return Trips.paged(r, "orders", rows);
		});
		b.register("api.app.bus.ticket.findMyTickets", r -> {
			int me = r.user().id, orderId = r.num("orderId", 0);
			boolean month = r.num("ticketType", 1) == 2;
			Map<Line, List<Ticket>> byLine = new LinkedHashMap<Line, List<Ticket>>();
			for (Ticket t : tickets) {
				if (t.order.userId == me && (orderId != 0 ? t.order.orderId == orderId : t.order.month == month)) {
					byLine.computeIfAbsent(t.turn.line, k -> new ArrayList<Ticket>()).add(t);
				}
			}
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Map.Entry<Line, List<Ticket>> e : byLine.entrySet()) {
				Line l = e.getKey();
				TreeSet<LocalDate> days = new TreeSet<LocalDate>();
				for (Ticket t : e.getValue()) {
					days.add(t.turn.date);
				}
				// the next ride, or the last one when all are past
				LocalDate next = days.ceiling(LocalDate.now()) != null ? days.ceiling(LocalDate.now()) : days.last();
				JsonObject line = new JsonObject();
				line.addProperty("lineId", l.lineId);
				line.addProperty("startAddr", address(l.start));
				line.addProperty("endAddr", address(l.end));
				line.addProperty("timeLong", l.timeLong);
				JsonObject j = Backend.ok("carNo", l.carNo, "money", l.price, "startTime", ms(next, l.startTime) + "", "busLine", line);
				j.remove("success");
				rows.add(j);
			}
			return Trips.paged(r, "myTickets", rows);
		});
		b.register("api.app.bus.ticket.getTicket", r -> {
			Accounts.User u = r.user();
			Line l = line(r.str("lineId"));
			TreeMap<LocalDate, List<Ticket>> byDate = new TreeMap<LocalDate, List<Ticket>>();
			for (Ticket t : tickets) {
				if (t.order.userId == u.id && t.turn.line == l) {
					byDate.computeIfAbsent(t.turn.date, k -> new ArrayList<Ticket>()).add(t);
				}
			}
			JsonArray info = new JsonArray(), dates = new JsonArray();
			List<Ticket> shown = byDate.isEmpty() ? List.of() : byDate.firstEntry().getValue();
			for (List<Ticket> day : byDate.values()) {
				Turn t = day.get(0).turn;
				if (t.turnId == r.num("turnId", 0)) {
					shown = day;
				}
				JsonObject d = new JsonObject();
				d.addProperty("turnId", t.turnId + "");
				d.addProperty("startDate", ms(t.date, "00:00") + "");
				dates.add(d);
			}
			for (Ticket t : shown) {
				JsonObject j = new JsonObject();
				j.addProperty("ticketId", t.ticketId);
				j.addProperty("nickName", u.nickname != null ? u.nickname : u.mobile);
				j.addProperty("startDate", t.turn.date.toString());
				j.addProperty("orderId", t.order.orderId + "");
				j.addProperty("timeLong", l.timeLong);
				j.addProperty("orderTime", t.order.createTime + "");
				j.addProperty("startTime", ms(t.turn) + "");
				j.addProperty("startAddr", address(l.start));
				j.addProperty("endAddr", address(l.end));
				j.addProperty("price", l.price);
				j.addProperty("carNo", l.carNo);
				info.add(j);
			}
			return Backend.ok("ticketInfo", info, "turnIdAndDate", dates);
		});
		b.register("api.app.bus.ticket.getMonthTicketByLineId", r -> {
			Accounts.User u = r.user();
			Line l = line(r.str("lineId"));
			JsonArray a = new JsonArray();
			for (Order o : orders.values()) {
				if (o.userId != u.id || !o.month || !"1".equals(o.status) || (o.line != l && o.back != l)) {
					continue;
				}
				TreeMap<Integer, JsonArray> months = new TreeMap<Integer, JsonArray>();
				for (LocalDate d : o.dates) {
					months.computeIfAbsent(d.getYear() * 100 + d.getMonthValue(), k -> new JsonArray()).add(ms(d, "00:00") + "");
				}
				for (Map.Entry<Integer, JsonArray> m : months.entrySet()) {
					JsonObject line = new JsonObject();
					line.addProperty("lineId", l.lineId);
					line.addProperty("startAddr", address(l.start));
					line.addProperty("endAddr", address(l.end));
					line.addProperty("orgiPrice", l.orgiPrice);
					line.addProperty("price", l.price);
					line.addProperty("startTime", l.startTime + ":00");
					line.addProperty("timeLong", l.timeLong);
					JsonObject j = new JsonObject();
					j.addProperty("monthTicketId", "M" + o.orderId + "-" + l.lineId + "-" + m.getKey());
					j.addProperty("creatTime", o.payTime + "");
					j.addProperty("takeMonth", m.getKey());
					j.addProperty("carNo", l.carNo);
					j.addProperty("nickName", u.nickname != null ? u.nickname : u.mobile);
					j.addProperty("orderId", o.orderId);
					j.add("turnDate", m.getValue());
					j.add("busLine", line);
					a.add(j);
				}
			}
			return Backend.ok("monthTicket", a);
		});
	}

	/** A test's seed: marks an unpaid order paid and makes its tickets, as payOrder does. */
	public void markPaid(int orderId) {
		synchronized (b) {
			pay(unpaid(orders.get(orderId)), "wx");
		}
	}

	private void pay(Order o, String payType) {
		o.status = "1";
		o.payType = payType;
		o.payTime = System.currentTimeMillis();
		o.serialNum = "P" + o.payTime + o.orderId;
		if (o.couponId != 0) {
			b.coupons.use(o.couponId);
		}
		for (Line l : o.back == null ? List.of(o.line) : List.of(o.line, o.back)) {
			for (LocalDate d : o.dates) {
				for (int i = 0; i < o.seatNum; i++) {
					Ticket t = new Ticket();
					t.ticketId = nextTicketId++ + "";
					t.order = o;
					t.turn = turn(l, d);
					tickets.add(t);
				}
			}
		}
	}

	private void take(Order o, int seats) {
		for (LocalDate d : o.dates) {
			turn(o.line, d).sold += seats;
			if (o.back != null) {
				turn(o.back, d).sold += seats;
			}
		}
	}

	private Order order(Backend.Request r) {
		Order o = orders.get(r.num("orderId", 0));
		if (o == null || o.userId != r.user().id) {
			throw new Backend.Biz("ORDER_NOT_FOUND", "订单不存在");
		}
		return o;
	}

	private static Order unpaid(Order o) {
		if (o == null || !"0".equals(o.status)) {
			throw new Backend.Biz("ORDER_STATUS", o != null && "1".equals(o.status) ? "订单已支付" : "订单已失效");
		}
		return o;
	}

	private Line line(String id) {
		Line l = id == null || id.isEmpty() ? null : lines.get((int) Double.parseDouble(id));
		if (l == null) {
			throw new Backend.Biz("LINE_NOT_FOUND", "线路不存在");
		}
		return l;
	}

	private Turn turn(Line l, LocalDate d) {
		return turns.computeIfAbsent(l.lineId + "@" + d, k -> {
			Turn t = new Turn();
			t.turnId = nextTurnId++;
			t.line = l;
			t.date = d;
			turnsById.put(t.turnId, t);
			return t;
		});
	}

	/** Working days (Monday to Friday) from today to the last day of next month. */
	static LocalDate presellStart() {
		LocalDate d = LocalDate.now();
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
			d = d.plusDays(1);
		}
		return d;
	}

	static LocalDate presellEnd() {
		LocalDate d = LocalDate.now().plusMonths(1);
		return d.withDayOfMonth(d.lengthOfMonth());
	}

	static List<LocalDate> presellDays() {
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (LocalDate d = presellStart(); !d.isAfter(presellEnd()); d = d.plusDays(1)) {
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
				days.add(d);
			}
		}
		return days;
	}

	/** "yyyy-MM-dd" (a weekday suffix may follow); the presell start when absent. */
	private static LocalDate date(String s) {
		return s == null || s.length() < 10 ? presellStart() : LocalDate.parse(s.substring(0, 10));
	}

	private static String city(String c) {
		return c == null ? "" : c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	private static String address(JsonObject station) {
		return station.get("address").getAsString();
	}

	private static JsonObject location(JsonObject station) {
		JsonObject o = new JsonObject();
		o.add("address", station.get("address"));
		return o;
	}

	static long ms(LocalDate d, String hhmm) {
		return d.atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static long ms(Turn t) {
		return ms(t.date, t.line.startTime);
	}

	/** A line as BusLineTicketEntity, with the seats sold on date d. */
	private JsonObject entity(Line l, LocalDate d) {
		JsonObject o = new JsonObject();
		o.addProperty("lineId", l.lineId);
		o.add("startLocation", location(l.start));
		o.add("endLocation", location(l.end));
		o.addProperty("carNo", l.carNo);
		o.addProperty("price", l.price);
		o.addProperty("orgiPrice", l.orgiPrice);
		o.addProperty("startTime", l.startTime + ":00");
		o.addProperty("timeLong", l.timeLong);
		o.addProperty("seatCount", l.seatCount);
		o.addProperty("soldCount", turn(l, d).sold);
		return o;
	}

	/** A turn as SelectShiftActivity reads it. */
	private static JsonObject turnJson(Turn t) {
		JsonObject bus = new JsonObject();
		bus.addProperty("carNo", t.line.carNo);
		JsonObject line = new JsonObject();
		line.addProperty("lineId", t.line.lineId);
		line.addProperty("turnId", t.turnId + "");
		line.add("busInfo", bus);
		line.add("startLocation", location(t.line.start));
		line.add("endLocation", location(t.line.end));
		line.addProperty("price", t.line.price);
		line.addProperty("timeLong", t.line.timeLong);
		JsonObject o = new JsonObject();
		o.addProperty("turnId", t.turnId);
		o.addProperty("startTime", ms(t) + "");
		o.addProperty("startDate", ms(t.date, "00:00") + "");
		o.addProperty("soldCount", t.sold);
		o.add("lineInfo", line);
		return o;
	}

	private static JsonObject orderJson(Order o) {
		JsonObject j = Backend.ok("orderId", o.orderId, "userId", o.userId, "money", o.money, "seatNum", o.seatNum,
				"createTime", o.createTime + "", "orderStatus", o.status);
		j.remove("success");
		if (o.couponId != 0) {
			j.addProperty("couponNum", o.couponId + "");
		}
		if (o.payTime != 0) {
			j.addProperty("payType", o.payType);
			j.addProperty("serialNum", o.serialNum);
			j.addProperty("payTime", o.payTime + "");
		}
		return j;
	}

	/** One of the order's turns on line l; lineType "0" outward, "1" return. */
	private JsonObject lineJson(Line l, LocalDate d, String lineType) {
		Turn t = turn(l, d);
		JsonObject j = new JsonObject();
		j.addProperty("turnId", t.turnId + "");
		j.addProperty("startAddress", address(l.start));
		j.addProperty("endAddress", address(l.end));
		j.addProperty("lineType", lineType);
		j.addProperty("price", l.price);
		j.addProperty("turnDate", ms(d, "00:00") + "");
		j.addProperty("timeLong", l.timeLong);
		j.addProperty("startTime", ms(t) + "");
		return j;
	}

	private JsonArray lineList(Order o, Line l, String lineType) {
		JsonArray a = new JsonArray();
		for (LocalDate d : o.dates) {
			a.add(lineJson(l, d, lineType));
		}
		return a;
	}
}
