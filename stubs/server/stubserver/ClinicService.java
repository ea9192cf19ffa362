package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * pspenv: paying outpatient prescriptions (seed "clinic"): the visits of a patient card at a
 * hospital (a visit's date is today plus its "day"), their prescriptions and items, the persons'
 * card-less payment accounts (by insurance number) and the clinic pay orders, which PayPlatform
 * serves like the appointments' ones.
 */
public class ClinicService extends Handler {
	public ClinicService(Seed seed) {
		super(seed);
	}

	JSONObject clinic() throws Exception {
		return seed.data.getJSONObject("clinic");
	}

	List<JSONObject> visits() throws Exception {
		return BookingService.items(clinic().getJSONArray("visits"));
	}

	JSONObject visit(String hospid, String patientid, String outpatientno) throws Exception {
		for (JSONObject v : visits()) {
			if (v.optString("hospid").equals(hospid) && v.optString("patientid").equals(patientid)
					&& v.optString("outpatientno").equals(outpatientno)) {
				return v;
			}
		}
		return null;
	}

	static JSONObject prescription(JSONObject visit, String prescriptionno) throws Exception {
		for (JSONObject p : BookingService.items(visit.getJSONArray("prescriptions"))) {
			if (p.optString("prescriptionno").equals(prescriptionno)) {
				return p;
			}
		}
		return null;
	}

	static LocalDate date(JSONObject visit) {
		return LocalDate.now().plusDays(Integer.parseInt(visit.optString("day")));
	}

	static boolean paid(JSONObject prescription) {
		return prescription.optString("prescriptionstatus").equals("1");
	}

	static BigDecimal total(JSONObject prescription) throws Exception {
		BigDecimal total = new BigDecimal("0.00");
		for (JSONObject item : BookingService.items(prescription.getJSONArray("items"))) {
			total = total.add(new BigDecimal(item.optString("unitprice")).multiply(new BigDecimal(item.optString("num"))));
		}
		return total;
	}

	/** What the card-less payment takes from the personal account: the total less the pooled fund's share. */
	static BigDecimal accountShare(JSONObject prescription) throws Exception {
		return total(prescription).subtract(new BigDecimal(prescription.optString("akc260")));
	}

	/** "1" paid when every prescription of the visit is paid, else "0" unpaid. */
	static String payStatus(JSONObject visit) throws Exception {
		for (JSONObject p : BookingService.items(visit.getJSONArray("prescriptions"))) {
			if (!paid(p)) {
				return "0";
			}
		}
		return "1";
	}

	static BigDecimal visitTotal(JSONObject visit) throws Exception {
		BigDecimal total = new BigDecimal("0.00");
		for (JSONObject p : BookingService.items(visit.getJSONArray("prescriptions"))) {
			total = total.add(total(p));
		}
		return total;
	}

	/** The visits of a patient card at a hospital in the period (recentWeek ... recentHalfYear), by paid state ("2" all, "1" paid, "0" unpaid). */
	public PspReply s8008020020(PspRequest req) throws Exception {
		LocalDate today = LocalDate.now();
		LocalDate from;
		switch (req.get("clinicdaytype")) {
		case "recentWeek":
			from = today.minusWeeks(1);
			break;
		case "recentMonth":
			from = today.minusMonths(1);
			break;
		case "recentThreeMonth":
			from = today.minusMonths(3);
			break;
		case "recentHalfYear":
			from = today.minusMonths(6);
			break;
		default:
			return PspReply.fail("900220", "查询时间段有误");
		}
		JSONObject hospital = new BookingService(seed).find("hospitals", "hospid", req.get("hospid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject v : visits()) {
			String status = payStatus(v);
			if (!v.optString("hospid").equals(req.get("hospid")) || !v.optString("patientid").equals(req.get("patientid"))
					|| date(v).isBefore(from) || !(req.get("ispay").equals("2") || req.get("ispay").equals(status))) {
				continue;
			}
			rows.add(BookingService.copy(v, "outpatientno", "deptid", "deptname", "patientname", "medicaltype", "isspecialdisease", "diseasecode")
					.put("hospname", hospital == null ? "" : hospital.optString("hospname"))
					.put("clinictime", date(v) + " " + v.optString("time")).put("clinicpaystatus", status)
					.put("totalfee", visitTotal(v).toPlainString()));
		}
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("clinictime")).reversed());
		return PspReply.rows(rows.isEmpty() ? "该时间段内没有门诊记录" : "查询成功", new JSONArray(rows));
	}

	/** The prescriptions of a visit, each with its items as nested rows. */
	public PspReply s8008020021(PspRequest req) throws Exception {
		JSONObject v = visit(req.get("hospid"), req.get("patientid"), req.get("outpatientno"));
		if (v == null) {
			return PspReply.fail("900221", "未查询到该门诊记录");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject p : BookingService.items(v.getJSONArray("prescriptions"))) {
			String day = date(v).toString();
			JSONObject row = BookingService.copy(p, "prescriptionno", "prescriptionstatus", "paytype", "prescribedocname", "presaddress",
					"invoiceno", "clinicpayway", "clinicpaywayname", "akc260")
					.put("prescribetime", day + " " + p.optString("time")).put("prescriptiontotalfee", total(p).toPlainString())
					.put("outpatientid", v.optString("patientid")).put("prescribedeptname", v.optString("deptname"))
					.put("paydate", p.has("paydate") ? p.optString("paydate") : paid(p) ? day + " " + p.optString("paytime") : "")
					.put("akc255", accountShare(p).toPlainString()).put("akc261", "0.00");
			JSONArray items = new JSONArray();
			List<JSONObject> list = BookingService.items(p.getJSONArray("items"));
			for (int i = 0; i < list.size(); i++) {
				JSONObject item = list.get(i);
				items.put(BookingService.copy(item, "chargeprosort", "hoschargeproname", "unitprice", "num", "unit", "usage", "dosage", "frequency")
						.put("prescriptionname", p.optString("prescriptionname")).put("prescriptionorderno", String.valueOf(i + 1))
						.put("amount", new BigDecimal(item.optString("unitprice")).multiply(new BigDecimal(item.optString("num"))).toPlainString()));
			}
			rows.put(row.put("rows", items));
		}
		return PspReply.rows(rows.length() == 0 ? "该次门诊没有处方" : "查询成功", rows);
	}

	/** Whether a prescription may be paid: it exists and is not paid yet. */
	public PspReply s8008020027(PspRequest req) throws Exception {
		PspReply refused = refusal(req);
		return refused != null ? refused : PspReply.ok("该处方可以支付", new JSONObject().put("rows", new JSONArray()));
	}

	/** Why the prescription of the request can't be paid, or null when it can. */
	private PspReply refusal(PspRequest req) throws Exception {
		JSONObject v = visit(req.get("hospid"), req.get("patientid"), req.get("outpatientno"));
		JSONObject p = v == null ? null : prescription(v, req.get("prescriptionno"));
		if (p == null) {
			return PspReply.fail("900227", "未查询到该处方");
		}
		return paid(p) ? PspReply.fail("900228", "该处方已支付，请勿重复支付") : null;
	}

	/**
	 * Creates the pay order of an unpaid prescription, paid card-less from the person's account:
	 * 900018 when the person has not opened card-less payment, 900019 when the account can't cover
	 * its share.
	 */
	public PspReply s8008020022(PspRequest req) throws Exception {
		PspReply refused = refusal(req);
		if (refused != null) {
			return refused;
		}
		JSONObject v = visit(req.get("hospid"), req.get("patientid"), req.get("outpatientno"));
		JSONObject p = prescription(v, req.get("prescriptionno"));
		if (!("," + p.optString("paytype") + ",").contains("," + req.get("paytype") + ",") || req.get("paytype").isEmpty()) {
			return PspReply.fail("900229", "该处方不支持此支付方式");
		}
		JSONObject account = clinic().getJSONObject("sipay").optJSONObject(req.get("sipersonno"));
		if (account == null || !account.optString("opened").equals("1")) {
			return PspReply.fail("900018", "医保电子支付功能未开通");
		}
		BigDecimal share = accountShare(p);
		if (new BigDecimal(account.optString("balance")).compareTo(share) < 0) {
			return PspReply.fail("900019", "医保个人账户余额不足");
		}
		JSONObject hospital = new BookingService(seed).find("hospitals", "hospid", v.optString("hospid"));
		String phone = seed.registeredPhone(req.get("sipersonno"));
		String code = String.format("%06X", new java.security.SecureRandom().nextInt(0x1000000));
		JSONObject pay = new JSONObject().put("sipayorderid", seed.nextId("P")).put("payordersecuritycode", code)
				.put("busicycleno", seed.nextId("B")).put("akc264", total(p).toPlainString()).put("akc260", p.optString("akc260"))
				.put("akc255", share.toPlainString()).put("sino", req.get("sipersonno"))
				.put("hospname", hospital == null ? "" : hospital.optString("hospname")).put("payphone", phone == null ? "" : phone)
				.put("paid", "0").put("createtime", LocalDateTime.now().withNano(0).toString().replace('T', ' '))
				.put("orderdesc", "门诊缴费（" + v.optString("deptname") + " " + p.optString("prescriptionname") + "）");
		JSONObject order = new JSONObject().put("cporderid", seed.nextId("C")).put("hospid", v.optString("hospid"))
				.put("patientid", v.optString("patientid")).put("outpatientno", v.optString("outpatientno"))
				.put("prescriptionno", p.optString("prescriptionno")).put("payorder", pay);
		clinic().getJSONArray("orders").put(order);
		return PspReply.rows("创建支付订单成功", new JSONArray().put(BookingService.copy(pay, "sipayorderid", "payordersecuritycode",
				"akc264", "akc260", "akc255").put("cporderid", order.optString("cporderid"))));
	}

	/** The clinic order of a pay order id of the platform, or null. */
	JSONObject orderOfPayment(String sipayorderid) throws Exception {
		for (JSONObject o : BookingService.items(clinic().getJSONArray("orders"))) {
			if (!sipayorderid.isEmpty() && o.getJSONObject("payorder").optString("sipayorderid").equals(sipayorderid)) {
				return o;
			}
		}
		return null;
	}

	/** The clinic order by its id, or by its platform order id (the app relays the platform's orderid as cporderid). */
	JSONObject order(String id) throws Exception {
		for (JSONObject o : BookingService.items(clinic().getJSONArray("orders"))) {
			if (!id.isEmpty() && o.optString("cporderid").equals(id)) {
				return o;
			}
		}
		return orderOfPayment(id);
	}

	/** Marks the order's prescription paid when the platform's record says the order was paid. */
	boolean confirmPayment(JSONObject order) throws Exception {
		JSONObject pay = order.getJSONObject("payorder");
		if (!pay.optString("paid").equals("1")) {
			return false;
		}
		JSONObject p = prescription(visit(order.optString("hospid"), order.optString("patientid"), order.optString("outpatientno")),
				order.optString("prescriptionno"));
		if (!paid(p)) {
			p.put("prescriptionstatus", "1").put("clinicpayway", "SIYB").put("clinicpaywayname", "医保电子支付")
					.put("paydate", LocalDateTime.now().withNano(0).toString().replace('T', ' '))
					.put("invoiceno", "FP" + order.optString("cporderid"));
		}
		return true;
	}

	/** The app's notice that a payment succeeded: confirmed with the platform's record. */
	public PspReply s8008020023(PspRequest req) throws Exception {
		JSONObject order = order(req.get("cporderid"));
		if (order == null || !order.optString("prescriptionno").equals(req.get("prescriptionno"))) {
			return PspReply.fail("900230", "未查询到该支付订单");
		}
		if (!confirmPayment(order)) {
			return PspReply.fail("900231", "未查询到支付结果，请稍后刷新");
		}
		return PspReply.ok("缴费成功", new JSONObject().put("rows", new JSONArray()));
	}

	/** The app's notice that the user gave up paying: the unpaid pay order is dropped. */
	public PspReply s8008020026(PspRequest req) throws Exception {
		JSONArray orders = clinic().getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.optString("cporderid").equals(req.get("cporderid"))
					&& o.getJSONObject("payorder").optString("sipayorderid").equals(req.get("sipayorderid"))
					&& !o.getJSONObject("payorder").optString("paid").equals("1")) {
				orders.remove(i);
				break;
			}
		}
		return PspReply.ok("已取消支付", new JSONObject().put("rows", new JSONArray()));
	}

	/** The status of a clinic order, after asking the platform whether it was paid. */
	public PspReply s8008020025(PspRequest req) throws Exception {
		JSONObject order = order(req.get("cporderid"));
		if (order == null) {
			return PspReply.fail("900232", "未查询到该支付订单");
		}
		if (!confirmPayment(order)) {
			return PspReply.fail("900233", "该订单尚未支付");
		}
		return PspReply.ok("缴费成功", new JSONObject().put("rows", new JSONArray()));
	}
}
