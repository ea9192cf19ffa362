package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The health readings of the seed data ("glucose", "pressure"): each person's own, by time, and the checks of a new one. */
final class Readings {
	private Readings() {
	}

	/** The person's readings whose day (yyyy-MM-dd) lies between start and end ("" = open), oldest first (or newest first). */
	static List<JSONObject> of(Seed seed, String list, String aac001, String start, String end, boolean newestFirst) throws Exception {
		JSONArray all = seed.list(list);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject reading = all.getJSONObject(i);
			String day = reading.optString("TIME").length() >= 10 ? reading.optString("TIME").substring(0, 10) : "";
			if (reading.optString("aac001").equals(aac001) && (start.isEmpty() || day.compareTo(start) >= 0)
					&& (end.isEmpty() || day.compareTo(end) <= 0)) {
				mine.add(reading);
			}
		}
		// stable: among equal times the later-entered comes first when newest first
		if (newestFirst) {
			Collections.reverse(mine);
			mine.sort((a, b) -> b.optString("TIME").compareTo(a.optString("TIME")));
		} else {
			mine.sort((a, b) -> a.optString("TIME").compareTo(b.optString("TIME")));
		}
		return mine;
	}

	/** Why the reading can't be stored, or null: the person must be known, the time yyyy-MM-dd HH:mm, the values numbers. */
	static String invalid(Seed seed, SiRequest req, String... numbers) throws Exception {
		if (seed.find("people", "aac001", req.get("aac001")) == null) {
			return "请先登录";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		if (format.parse(req.get("time"), pos) == null || pos.getIndex() != req.get("time").length()) {
			return "时间格式应为 年-月-日 时:分";
		}
		for (String name : numbers) {
			if (number(req.get(name)) == null) {
				return "请填写正确的数值";
			}
		}
		return null;
	}

	static Double number(String text) {
		try {
			double value = Double.parseDouble(text.trim());
			return value > 0 && !Double.isInfinite(value) ? value : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "0" below the range, "2" above it, "1" within (range: an object with low and high). */
	static String state(double value, JSONObject range) {
		return value < range.optDouble("low") ? "0" : value > range.optDouble("high") ? "2" : "1";
	}

	/** Removes the item of the list with that ID; false if there is none. */
	static boolean remove(Seed seed, String list, String id) throws Exception {
		JSONArray all = seed.list(list);
		for (int i = 0; i < all.length(); i++) {
			if (!id.isEmpty() && all.getJSONObject(i).optString("ID").equals(id)) {
				all.remove(i);
				return true;
			}
		}
		return false;
	}

	/** The rows [page*size, page*size+size) of the list. */
	static List<JSONObject> page(List<JSONObject> all, int page, int size) {
		return all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size));
	}
}
