package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** /GlucoseAction.do: each person's blood-glucose readings ("glucose"; slots and their normal ranges in "glucoseSlots"). */
public class GlucoseAction extends Handler {
	private static final int PAGE = 10;

	public GlucoseAction(Seed seed) {
		super(seed);
	}

	/** The person's readings, newest first, ten a page, with the slot's name and the state against its range. */
	public SiReply getBloodGlucose(SiRequest req) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject reading : Readings.page(Readings.of(seed, "glucose", req.get("aac001"), "", "", true), req.page(), PAGE)) {
			JSONObject slot = slot(reading.optString("TIMESLOT"));
			rows.put(new JSONObject().put("ID", reading.optString("ID")).put("TIME", reading.optString("TIME"))
					.put("TIMESLOT", reading.optString("TIMESLOT")).put("TIMESLOT_NAME", slot.optString("name"))
					.put("BLOOD", reading.optString("BLOOD")).put("REMARKS", reading.optString("REMARKS"))
					.put("GLUCOSESTATE", Readings.state(Double.parseDouble(reading.optString("BLOOD")), slot)));
		}
		return SiReply.ok().rows(rows);
	}

	public SiReply saveGlucose(SiRequest req) throws Exception {
		String invalid = Readings.invalid(seed, req, "blood");
		if (invalid == null && seed.find("glucoseSlots", "code", req.get("timeslot")) == null) {
			invalid = "请选择时间段";
		}
		if (invalid != null) {
			return SiReply.fail(invalid);
		}
		String id = seed.nextId("G");
		seed.list("glucose").put(new JSONObject().put("ID", id).put("aac001", req.get("aac001")).put("TIME", req.get("time"))
				.put("TIMESLOT", req.get("timeslot")).put("BLOOD", req.get("blood").trim()).put("REMARKS", req.get("remarks")));
		return SiReply.ok().param("id", id);
	}

	public SiReply deleteGlucose(SiRequest req) throws Exception {
		return Readings.remove(seed, "glucose", req.get("id")) ? SiReply.ok() : SiReply.fail("记录不存在");
	}

	/**
	 * One row a day between startime and endtime (yyyy-MM-dd), oldest first, ten a page: the day and,
	 * per slot, the mean of that day's readings in the slot ("" where there are none).
	 */
	public SiReply getStatistics(SiRequest req) throws Exception {
		String start = req.get("startime"), end = req.get("endtime");
		if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) {
			return SiReply.fail("开始日期不能晚于结束日期");
		}
		Map<String, double[][]> days = new LinkedHashMap<String, double[][]>();
		for (JSONObject reading : Readings.of(seed, "glucose", req.get("aac001"), start, end, false)) {
			double[][] day = days.computeIfAbsent(reading.optString("TIME").substring(0, 10), d -> new double[8][2]);
			int slot = Integer.parseInt(reading.optString("TIMESLOT"));
			day[slot][0] += Double.parseDouble(reading.optString("BLOOD"));
			day[slot][1]++;
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (Map.Entry<String, double[][]> day : days.entrySet()) {
			JSONObject row = new JSONObject().put("TIME", day.getKey());
			for (int slot = 0; slot < 8; slot++) {
				double[] sum = day.getValue()[slot];
				row.put("TIMESLOT" + slot + "_BLOOD", sum[1] == 0 ? "" : String.format(Locale.ROOT, "%.1f", sum[0] / sum[1]));
			}
			all.add(row);
		}
		return SiReply.ok().rows(new JSONArray(Readings.page(all, req.page(), PAGE)));
	}

	private JSONObject slot(String code) throws Exception {
		JSONObject slot = seed.find("glucoseSlots", "code", code);
		return slot != null ? slot : new JSONObject().put("name", "").put("low", "0").put("high", "1e9");
	}
}
