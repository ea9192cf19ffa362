package stubserver;

import org.json.JSONObject;

/** /VisDetailAnalysisAction.do: a settlement's fee items drilled down category by category (seed "visits"); no pwd is sent. */
public class VisDetailAnalysisAction extends Handler {
	public VisDetailAnalysisAction(Seed seed) {
		super(seed);
	}

	/** The person's settlements whose hospital, id or date holds searchStr: BALANCEID, HOSPITALNAME, AAE040. */
	public SiReply getBalanceInfoList(SiRequest req) throws Exception {
		Settlements visits = new Settlements(seed);
		return SiReply.ok().rows(visits.rows(visits.matching(req.get("aac001"), null, req.get("searchStr")), req.page(),
				"BALANCEID", "HOSPITALNAME", "AAE040"));
	}

	/** The settlement's hospitalName, aae040 and total akc227, and its top fee categories. */
	public SiReply getBECInfo(SiRequest req) throws Exception {
		Settlements visits = new Settlements(seed);
		JSONObject s = visits.find(req.get("balanceid"));
		if (s == null) {
			return SiReply.fail("未找到该结算信息");
		}
		return SiReply.ok().param("hospitalName", s.getString("HOSPITALNAME")).param("aae040", s.getString("AAE040"))
				.param("akc227", Settlements.money(Settlements.sum(s, item -> true))).rows(visits.level(s, null, null));
	}

	/** What hangs directly under the category matchcodeup: sub-categories with their sums, and fee items (leaves). */
	public SiReply getEachLevelInfo(SiRequest req) throws Exception {
		Settlements visits = new Settlements(seed);
		JSONObject s = visits.find(req.get("balanceid"));
		if (s == null) {
			return SiReply.fail("未找到该结算信息");
		}
		return SiReply.ok().rows(visits.level(s, req.get("drugtype"), req.get("matchcodeup")));
	}
}
