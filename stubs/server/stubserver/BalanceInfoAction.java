package stubserver;

import org.json.JSONObject;

import java.math.BigDecimal;

/** /BalanceInfoAction.do: the logged-in person's settlements of this year (seed "visits", see Settlements). */
public class BalanceInfoAction extends Handler {
	public BalanceInfoAction(Seed seed) {
		super(seed);
	}

	/** The settlements whose hospital, id or date holds searchStr: HOSPITALNAME, BALANCEID, AAE040. */
	public SiReply getBalanceInfoList(SiRequest req) throws Exception {
		if (req.account() == null) {
			return SiReply.fail("请先登录");
		}
		Settlements visits = new Settlements(seed);
		return SiReply.ok().rows(visits.rows(visits.matching(req.get("aac001"), null, req.get("searchStr")), req.page(),
				"HOSPITALNAME", "BALANCEID", "AAE040"));
	}

	/**
	 * One settlement (lowercase): the total akc264 and the self-paid drugs akc256 and other fees otherfee from its items,
	 * days akc271 and fee per day, the person's number of settlements, the payments of the seed, and the cash akc262 that
	 * the fund, account, second reimbursement and aid leave.
	 */
	public SiReply getBalanceInfo(SiRequest req) throws Exception {
		if (req.account() == null) {
			return SiReply.fail("请先登录");
		}
		Settlements visits = new Settlements(seed);
		JSONObject s = visits.find(req.get("aac001"), req.get("balanceid"));
		if (s == null) {
			return SiReply.fail("未找到该结算信息");
		}
		JSONObject pay = s.getJSONObject("pay");
		BigDecimal total = Settlements.sum(s, item -> true);
		long days = Settlements.days(s);
		BigDecimal cash = total;
		for (String paid : new String[] { "akc260", "akc255", "akc260_ecbx", "csmedicalfee" }) {
			cash = cash.subtract(new BigDecimal(pay.getString(paid)));
		}
		return SiReply.ok().params(pay, "init_id", "akc260", "akc255", "akc260_ecbx", "csmedicalfee", "specialfee", "csoverrunfee")
				.param("akc264", Settlements.money(total)).param("akc256", Settlements.money(Settlements.drugClass(s, "自费")))
				.param("otherfee", Settlements.money(visits.fee(s, "其他"))).param("akc262", Settlements.money(cash))
				.param("akc271", days).param("feebyday", Settlements.money(total.divide(BigDecimal.valueOf(Math.max(days, 1)), 2,
						java.math.RoundingMode.HALF_UP)))
				.param("totalnum", visits.of(req.get("aac001")).length());
	}
}
