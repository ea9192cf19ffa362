package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** /PressureAction.do: each person's blood-pressure and heart-rate readings ("pressure"; normal ranges in "pressureRanges"). */
public class PressureAction extends Handler {
	public PressureAction(Seed seed) {
		super(seed);
	}

	/** The person's readings, newest first, ten a page, with the states of the pressure and the heart rate. */
	public SiReply getBloodPressure(SiRequest req) throws Exception {
		JSONObject ranges = seed.data.getJSONObject("pressureRanges");
		JSONArray rows = new JSONArray();
		for (JSONObject reading : Readings.page(Readings.of(seed, "pressure", req.get("aac001"), "", "", true), req.page(), 10)) {
			String high = Readings.state(reading.getDouble("HIGHPRESSURE"), ranges.getJSONObject("HIGHPRESSURE"));
			String low = Readings.state(reading.getDouble("LOWPRESSURE"), ranges.getJSONObject("LOWPRESSURE"));
			// either value above its range makes the pressure high, else either below makes it low
			String pressure = high.equals("2") || low.equals("2") ? "2" : high.equals("0") || low.equals("0") ? "0" : "1";
			rows.put(new JSONObject().put("ID", reading.optString("ID")).put("TIME", reading.optString("TIME"))
					.put("HIGHPRESSURE", reading.optString("HIGHPRESSURE")).put("LOWPRESSURE", reading.optString("LOWPRESSURE"))
					.put("HEARTRATE", reading.optString("HEARTRATE")).put("REMARKS", reading.optString("REMARKS"))
					.put("PRESSURESTATE", pressure)
					.put("HEARTSTATE", Readings.state(reading.getDouble("HEARTRATE"), ranges.getJSONObject("HEARTRATE"))));
		}
		return SiReply.ok().rows(rows);
	}

	public SiReply saveBloodPressure(SiRequest req) throws Exception {
		String invalid = Readings.invalid(seed, req, "highpressure", "lowpressure", "heartrate");
		if (invalid != null) {
			return SiReply.fail(invalid);
		}
		String id = seed.nextId("P");
		seed.list("pressure").put(new JSONObject().put("ID", id).put("aac001", req.get("aac001")).put("TIME", req.get("time"))
				.put("HIGHPRESSURE", req.get("highpressure").trim()).put("LOWPRESSURE", req.get("lowpressure").trim())
				.put("HEARTRATE", req.get("heartrate").trim()).put("REMARKS", req.get("remarks")));
		return SiReply.ok().param("id", id);
	}

	public SiReply deleteBlood(SiRequest req) throws Exception {
		return Readings.remove(seed, "pressure", req.get("id")) ? SiReply.ok() : SiReply.fail("记录不存在");
	}

	/** The readings between startime and endtime (yyyy-MM-dd), oldest first, one store per value. */
	public SiReply getBloodData(SiRequest req) throws Exception {
		String start = req.get("startime"), end = req.get("endtime");
		if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) {
			return SiReply.fail("开始日期不能晚于结束日期");
		}
		List<JSONObject> readings = Readings.of(seed, "pressure", req.get("aac001"), start, end, false);
		SiReply reply = SiReply.ok();
		for (String[] store : new String[][] { { "HightDatas", "HIGHPRESSURE" }, { "LowDatas", "LOWPRESSURE" },
				{ "HearDatas", "HEARTRATE" }, { "TimeDatas", "TIME" } }) {
			JSONArray rows = new JSONArray();
			for (JSONObject reading : readings) {
				rows.put(new JSONObject().put(store[1], reading.optString(store[1])).put("TIME", reading.optString("TIME")));
			}
			reply.store(store[0], rows);
		}
		return reply;
	}
}
