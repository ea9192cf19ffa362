package stubserver;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * /AccountingAnalysisAction.do: the shares of a settlement's fees (seed "visits"): by fee type, drugs in and out of the
 * insurance catalogue (甲类 and 乙类 are in it, 自费 not), and by drug class. Rates are fractions that add up to 1.
 */
public class AccountingAnalysisAction extends Handler {
	public AccountingAnalysisAction(Seed seed) {
		super(seed);
	}

	/** The person's settlements whose hospital, id or date holds searchStr: HOSPITALNAME, BALANCEID, AAE040, AKC264 (total). */
	public SiReply getAccountingInfoList(SiRequest req) throws Exception {
		if (req.account() == null) {
			return SiReply.fail("请先登录");
		}
		Settlements visits = new Settlements(seed);
		return SiReply.ok().rows(visits.rows(visits.matching(req.get("aac001"), null, req.get("searchStr")), req.page(),
				"HOSPITALNAME", "BALANCEID", "AAE040", "AKC264"));
	}

	public SiReply getTotalFeeRate(SiRequest req) throws Exception {
		Settlements visits = new Settlements(seed);
		JSONObject s = settlement(req, visits);
		if (s == null) {
			return SiReply.fail(req.account() == null ? "请先登录" : "未找到该结算信息");
		}
		BigDecimal[] fees = { visits.fee(s, "诊疗"), visits.fee(s, "材料"), visits.fee(s, "药品"), visits.fee(s, "其他") };
		String[] rates = Settlements.rates(fees);
		return SiReply.ok().param("totalFee", Settlements.money(fees[0].add(fees[1]).add(fees[2]).add(fees[3])))
				.param("diagnosesFee", Settlements.money(fees[0])).param("materialFee", Settlements.money(fees[1]))
				.param("drugFee", Settlements.money(fees[2])).param("otherFee", Settlements.money(fees[3]))
				.param("diagnosesRate", rates[0]).param("materialRate", rates[1]).param("drugRate", rates[2])
				.param("otherRate", rates[3]);
	}

	public SiReply getMedicareDirectoryRate(SiRequest req) throws Exception {
		Settlements visits = new Settlements(seed);
		JSONObject s = settlement(req, visits);
		if (s == null) {
			return SiReply.fail(req.account() == null ? "请先登录" : "未找到该结算信息");
		}
		BigDecimal medicare = Settlements.drugClass(s, "甲类").add(Settlements.drugClass(s, "乙类"));
		BigDecimal other = Settlements.drugClass(s, "自费");
		String[] rates = Settlements.rates(medicare, other);
		return SiReply.ok().param("drugFee", Settlements.money(medicare.add(other))).param("medicareFee", Settlements.money(medicare))
				.param("otherFee", Settlements.money(other)).param("medicareRate", rates[0]).param("otherRate", rates[1]);
	}

	public SiReply getDrugCategoryRate(SiRequest req) throws Exception {
		Settlements visits = new Settlements(seed);
		JSONObject s = settlement(req, visits);
		if (s == null) {
			return SiReply.fail(req.account() == null ? "请先登录" : "未找到该结算信息");
		}
		BigDecimal[] fees = { Settlements.drugClass(s, "甲类"), Settlements.drugClass(s, "乙类"), Settlements.drugClass(s, "自费") };
		String[] rates = Settlements.rates(fees);
		return SiReply.ok().param("drugFee", Settlements.money(fees[0].add(fees[1]).add(fees[2])))
				.param("armorFee", Settlements.money(fees[0])).param("secondFee", Settlements.money(fees[1]))
				.param("ownExpense", Settlements.money(fees[2])).param("armorRate", rates[0]).param("secondRate", rates[1])
				.param("ownExpenseRate", rates[2]);
	}

	/** The logged-in person's settlement balanceid, or null (also when aac001+pwd is no account). */
	private JSONObject settlement(SiRequest req, Settlements visits) throws Exception {
		return req.account() == null ? null : visits.find(req.get("aac001"), req.get("balanceid"));
	}
}
