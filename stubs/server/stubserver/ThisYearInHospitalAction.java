package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** /ThisYearInHospitalAction.do: the admissions and discharges of the logged-in person's hospital stays (seed "visits"). */
public class ThisYearInHospitalAction extends Handler {
	public ThisYearInHospitalAction(Seed seed) {
		super(seed);
	}

	/** The stays whose hospital, settlement id or date holds condition: AKB021 (hospital), AKC190, AKC192 (admitted). */
	public SiReply getBeHospitalizedRegisterList(SiRequest req) throws Exception {
		return list(req, "admission", "AKC192");
	}

	/** As the admissions, with AKC194 (discharged). */
	public SiReply getLeaveHospitalRegisterList(SiRequest req) throws Exception {
		return list(req, "discharge", "AKC194");
	}

	private SiReply list(SiRequest req, String part, String date) throws Exception {
		if (req.account() == null) {
			return SiReply.fail("请先登录");
		}
		Settlements visits = new Settlements(seed);
		return SiReply.ok().rows(visits.rows(visits.matching(req.get("aac001"), part, req.get("condition")), req.page(),
				"AKB021", "AKC190", date));
	}

	/** The admission of the stay akb021+akc190, with the person's category AKC021; no row when there is none. */
	public SiReply getBeHospitalizedRegister(SiRequest req) throws Exception {
		JSONObject person = req.account();
		if (person == null) {
			return SiReply.fail("请先登录");
		}
		JSONObject s = new Settlements(seed).stay(req.get("aac001"), req.get("akb021"), req.get("akc190"));
		JSONArray rows = new JSONArray();
		if (s != null) {
			JSONObject in = s.getJSONObject("admission");
			rows.put(new JSONObject(in.toString()).put("AKB021", s.getString("HOSPITALNAME")).put("AKC021", person.optString("bae916")));
		}
		return SiReply.ok().rows(rows);
	}

	/** The discharge of the stay akb021+akc190, with the admission's disease code and doctor and the days ZYCR. */
	public SiReply getLeaveHospitalRegister(SiRequest req) throws Exception {
		if (req.account() == null) {
			return SiReply.fail("请先登录");
		}
		JSONObject s = new Settlements(seed).stay(req.get("aac001"), req.get("akb021"), req.get("akc190"));
		JSONArray rows = new JSONArray();
		if (s != null && s.has("discharge")) {
			JSONObject in = s.getJSONObject("admission");
			rows.put(new JSONObject(s.getJSONObject("discharge").toString()).put("AKA120", in.getString("AKA120"))
					.put("AKC346", in.getString("AKC346")).put("ZYCR", Settlements.days(s)));
		}
		return SiReply.ok().rows(rows);
	}
}
