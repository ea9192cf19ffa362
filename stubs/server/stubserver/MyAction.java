package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

/** /MyAction.do: the mine tab's account, personal, contribution and spending data of the logged-in person (seed "mine", by aac001). */
public class MyAction extends Handler {
	/** rows per page of the MyAction lists (the screens' pagesize) */
	static final int PAGE = 5;
	static final String DENIED = "身份验证失败，请重新登录";

	public MyAction(Seed seed) {
		super(seed);
	}

	/** The person's mine data ({} if the seed has none). */
	private JSONObject mine(JSONObject person) throws Exception {
		JSONObject all = seed.data.optJSONObject("mine");
		JSONObject mine = all == null ? null : all.optJSONObject(person.getString("aac001"));
		return mine == null ? new JSONObject() : mine;
	}

	private static JSONArray list(JSONObject mine, String name) {
		JSONArray list = mine.optJSONArray(name);
		return list == null ? new JSONArray() : list;
	}

	private static BigDecimal sum(JSONArray rows, String field) {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < rows.length(); i++) {
			String value = rows.optJSONObject(i).optString(field);
			sum = sum.add(value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value));
		}
		return sum;
	}

	/** Months covered by the contribution rows (AAE041 to AAE042, yyyyMM, both included). */
	private static int months(JSONArray payments) {
		int months = 0;
		for (int i = 0; i < payments.length(); i++) {
			JSONObject row = payments.optJSONObject(i);
			int from = Integer.parseInt(row.optString("AAE041")), to = Integer.parseInt(row.optString("AAE042"));
			months += (to / 100 - from / 100) * 12 + to % 100 - from % 100 + 1;
		}
		return months;
	}

	/** One page of the named list in the store ROWDATAS; a person with none gets no store, which the screens report as empty. */
	private SiReply page(SiRequest req, String name) throws Exception {
		JSONObject person = req.account();
		if (person == null) {
			return SiReply.fail(DENIED);
		}
		JSONArray all = list(mine(person), name);
		SiReply reply = SiReply.ok();
		return all.length() == 0 ? reply : reply.store("ROWDATAS", SiReply.page(all, req.page(), PAGE));
	}

	/** The balance, the sums of the credits and of the account's spending, and the months contributed. */
	public SiReply getAccountInfo(SiRequest req) throws Exception {
		JSONObject person = req.account();
		if (person == null) {
			return SiReply.fail(DENIED);
		}
		JSONObject mine = mine(person);
		BigDecimal payout = sum(list(mine, "drugstore"), "AKC255").add(sum(list(mine, "clinic"), "AKC255"))
				.add(sum(list(mine, "hospital"), "AKC255"));
		return SiReply.ok().param("AKC087", mine.optString("balance", "0.00"))
				.param("INCOME", sum(list(mine, "incomes"), "TOTAL_INCOME").toPlainString())
				.param("PAYOUT", payout.toPlainString())
				.param("TOTALMONTH", String.valueOf(months(list(mine, "payments"))));
	}

	/** The person's record (people) with the insurance fields of the mine data. */
	public SiReply getBaseInfo(SiRequest req) throws Exception {
		JSONObject person = req.account();
		if (person == null) {
			return SiReply.fail(DENIED);
		}
		JSONObject mine = mine(person);
		JSONObject base = mine.optJSONObject("base") == null ? new JSONObject() : mine.getJSONObject("base");
		return SiReply.ok().param("AAC001", person.optString("aac001")).param("AAC002", person.optString("aac002"))
				.param("AAC003", person.optString("aac003")).param("AAC004", person.optString("aac004"))
				.param("AAC006", person.optString("aac006")).param("AAB004", person.optString("aab004"))
				.param("BAE916", person.optString("bae916")).params(base, "AAB034", "AKC021", "AAC031", "BAE017")
				.param("IS_TMB", list(mine, "tmb").length() > 0 ? "是" : "否");
	}

	public SiReply getPaymentInfo(SiRequest req) throws Exception {
		return page(req, "payments");
	}

	public SiReply getIncomeList(SiRequest req) throws Exception {
		return page(req, "incomes");
	}

	/** The chronic-disease registrations, headed by the person's name, sex, birth date and card. */
	public SiReply getMyTMBList(SiRequest req) throws Exception {
		SiReply reply = page(req, "tmb");
		JSONObject person = req.account();
		return person == null ? reply : reply.param("AAC003", person.optString("aac003")).param("AAC004", person.optString("aac004"))
				.param("AAC006", person.optString("aac006")).param("AAC001", person.optString("aac001"));
	}

	public SiReply getDrugstorePurchases(SiRequest req) throws Exception {
		return page(req, "drugstore");
	}

	public SiReply getClinicPurchases(SiRequest req) throws Exception {
		return page(req, "clinic");
	}

	public SiReply getHospitalPurchases(SiRequest req) throws Exception {
		return page(req, "hospital");
	}

	/** The phone the insured person registered with the centre (the forgotten-password screen sends the code there). */
	public SiReply getIphone(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null) {
			return SiReply.fail("医保卡号不存在");
		}
		return SiReply.ok().param("AAE005", person.optString("aae005"));
	}
}
