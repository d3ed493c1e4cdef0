/*
 * Part of the backend stand-in: custom bus lines proposed by users (seed.json customLines) and
 * the users signed up for each, ranked by sign-ups.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds seeded and user-added lines in memory, lists them ranked by seeded plus new sign-ups
 * (higher id first on ties), and records each user at most once per line, with a creator signed up
 * to their own line.
 */
public class CustomLines {

	static class CustomLine {
		int id, creater;
		String startAddress, endAddress, startTime;
		/** sign-ups seeded before this stand-in started */
		int earlier;
		Set<Integer> enlisted = new HashSet<Integer>();

		int count() {
			return earlier + enlisted.size();
		}
	}

	final Backend b;
	final List<CustomLine> lines = new ArrayList<CustomLine>();
	private int nextId = 1;

	CustomLines(Backend b) {
		this.b = b;
		for (JsonElement e : b.seed.getAsJsonArray("customLines")) {
			JsonObject o = e.getAsJsonObject();
			add(o.get("startAddress").getAsString(), o.get("endAddress").getAsString(), o.get("startTime").getAsString(), 0)
					.earlier = o.get("enListNum").getAsInt();
		}
		b.register("api.app.bus.customeline.findCustomeLines", r -> {
			Object me = r.session().get("userId");
			List<CustomLine> ranked = new ArrayList<CustomLine>(lines);
			ranked.sort((x, y) -> x.count() != y.count() ? y.count() - x.count() : y.id - x.id);
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (CustomLine l : ranked) {
				JsonObject start = new JsonObject(), end = new JsonObject();
				start.addProperty("address", l.startAddress);
				end.addProperty("address", l.endAddress);
				JsonObject j = new JsonObject();
				j.addProperty("id", l.id + "");
				j.add("startLocation", start);
				j.add("endLocation", end);
				j.addProperty("creater", l.creater);
				j.addProperty("startTime", l.startTime);
				j.addProperty("enListNum", l.count());
				j.addProperty("isMeEnList", l.enlisted.contains(me) ? 1 : 0);
				rows.add(j);
			}
			return Trips.paged(r, "customeLines", rows);
		});
		b.register("api.app.bus.customeline.enList", r -> {
			int me = r.user().id, id = r.num("lineId", 0);
			for (CustomLine l : lines) {
				if (l.id == id) {
					if (!l.enlisted.add(me)) {
						throw new Backend.Biz("ENLISTED", "该路线您已经报过名啦！");
					}
					return Backend.ok();
				}
			}
			throw new Backend.Biz("LINE_NOT_FOUND", "线路不存在");
		});
		b.register("api.app.bus.customeline.addCustomeLine", r -> {
			int me = r.user().id;
			CustomLine l = add(r.need("startAddress"), r.need("endAddress"), r.str("startTime") == null ? "" : r.str("startTime"), me);
			l.enlisted.add(me);
			return Backend.ok("lineId", l.id);
		});
	}

	private CustomLine add(String startAddress, String endAddress, String startTime, int creater) {
		CustomLine l = new CustomLine();
		l.id = nextId++;
		l.startAddress = startAddress;
		l.endAddress = endAddress;
		l.startTime = startTime;
		l.creater = creater;
		lines.add(l);
		return l;
	}
}
