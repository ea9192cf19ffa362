/*
 * Answers appointment requests from the seed's "booking" lists and changes them in place, so
 * cards, bookings and payments stay for later requests on the same seed. find returns the first
 * item whose named fields equal all the given values. Booking takes one from a schedule's "remain"
 * and adds an order in status "2". A pay order is then attached under "payorder", and
 * confirmPayment moves the order to "7" once its "paid" flag reads "1", unless cancelling has set
 * "8" and given the number back. List replies are paged ten rows at a time.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * pspenv: the visit people of a person, and booking a doctor's appointment: hospitals,
 * departments, doctors and schedules (seed "booking"; a schedule's date is today plus its "day"),
 * patient cards, appointment orders and their pay orders (read by PayPlatform).
 */
public class BookingService extends Handler {
	static final int PAGE = 10;

	public BookingService(Seed seed) {
		super(seed);
	}

	JSONArray list(String name) throws Exception {
		return seed.data.getJSONObject("booking").getJSONArray(name);
	}

	JSONObject find(String name, String... fieldsAndValues) throws Exception {
		JSONArray list = list(name);
		next: for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			for (int f = 0; f < fieldsAndValues.length; f += 2) {
				if (!item.optString(fieldsAndValues[f]).equals(fieldsAndValues[f + 1])) {
					continue next;
				}
			}
			return item;
		}
		return null;
	}

	static List<JSONObject> items(JSONArray array) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	static JSONArray page(List<JSONObject> rows, String pageno) {
		int page = pageno.matches("\\d+") ? Math.max(1, Integer.parseInt(pageno)) : 1;
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	static JSONObject copy(JSONObject item, String... names) throws Exception {
		JSONObject out = new JSONObject();
		for (String name : names) {
			out.put(name, item.optString(name));
		}
		return out;
	}

	/** The insured person (people.json) and the family members kept under their card number. */
	public PspReply s8008010001(PspRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac002", req.get("aac002"));
		if (person == null || req.get("aac002").isEmpty() || !person.optString("aac003").equals(req.get("aac003"))) {
			return PspReply.fail("900101", "未查询到该参保人信息");
		}
		String peopleid = person.getString("aac001");
		JSONObject families = seed.data.optJSONObject("familymembers");
		JSONArray members = families == null ? null : families.optJSONArray(peopleid);
		JSONArray rows = new JSONArray();
		boolean memberIsDefault = false;
		for (int i = 0; members != null && i < members.length(); i++) {
			JSONObject member = new JSONObject(members.getJSONObject(i).toString()).put("peopleid", peopleid);
			memberIsDefault |= "1".equals(member.optString("defaultflag"));
			rows.put(member);
		}
		JSONObject data = new JSONObject().put("peopleid", peopleid).put("idnumber", person.optString("aac002"))
				.put("peoplename", person.optString("aac003")).put("birthday", person.optString("aac006"))
				.put("sextype", "2".equals(person.optString("aac004")) ? "0" : "1")
				.put("phonenumber", person.optString("aae005")).put("minumber", peopleid)
				.put("areano", person.optString("aab034")).put("defaultflag", memberIsDefault ? "0" : "1").put("rows", rows);
		return PspReply.ok("查询成功", data);
	}

	/** Hospitals of an area whose name holds the search text, nearest to lat/lng first, ten a page. */
	public PspReply s8008020001(PspRequest req) throws Exception {
		double lat = number(req.get("lat")), lng = number(req.get("lng"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject h : items(list("hospitals"))) {
			if (!req.get("areacode").isEmpty() && !h.optString("areacode").equals(req.get("areacode"))) {
				continue;
			}
			if (!h.optString("hospname").contains(req.get("hospname")) && !h.optString("abbrname").contains(req.get("hospname"))) {
				continue;
			}
			double km = lat == 0 && lng == 0 ? 0 : distance(lat, lng, number(h.optString("lat")), number(h.optString("lng")));
			rows.add(copy(h, "hospid", "hospname", "description", "abbrname", "districtcode", "grade", "deptDesc",
					"designcode", "level", "address", "ismobilereg", "isapplysitpay", "regnotes")
					.put("piclink", "").put("distance", String.format("%.1f", km)));
		}
		rows.sort(Comparator.comparingDouble(r -> number(r.optString("distance"))));
		return PspReply.rows("查询成功", page(rows, req.get("pageno")));
	}

	public PspReply s8008020002(PspRequest req) throws Exception {
		if (find("hospitals", "hospid", req.get("hospid")) == null) {
			return PspReply.fail("900201", "未查询到该医院");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject d : items(list("departments"))) {
			if (d.optString("hospid").equals(req.get("hospid"))) {
				rows.put(copy(d, "deptid", "deptname", "description").put("firstletter", ""));
			}
		}
		return PspReply.rows("查询成功", rows);
	}

	public PspReply s8008020003(PspRequest req) throws Exception {
		JSONObject dr = find("doctors", "hospid", req.get("hospid"), "deptid", req.get("deptid"), "drid", req.get("drid"));
		if (dr == null) {
			return PspReply.fail("900203", "未查询到该医生");
		}
		JSONObject dept = find("departments", "hospid", dr.optString("hospid"), "deptid", dr.optString("deptid"));
		JSONObject row = new JSONObject().put("doctorid", dr.optString("drid")).put("doctorname", dr.optString("drname"))
				.put("deptname", dept.optString("deptname")).put("gender", dr.optString("gender"))
				.put("description", dr.optString("description")).put("levelname", dr.optString("levelname"))
				.put("adept", dr.optString("adept")).put("photo", "").put("pic_url", "");
		return PspReply.rows("查询成功", new JSONArray().put(row));
	}

	/** The schedules of a department (of one doctor when drid is given), by date and time. */
	public PspReply s8008020004(PspRequest req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : items(list("schedules"))) {
			if (s.optString("hospid").equals(req.get("hospid")) && s.optString("deptid").equals(req.get("deptid"))
					&& (req.get("drid").isEmpty() || s.optString("drid").equals(req.get("drid")))) {
				rows.add(scheduleRow(s));
			}
		}
		rows.sort(Comparator.comparing(r -> r.optString("scheduletime")));
		return PspReply.rows("查询成功", new JSONArray(rows));
	}

	JSONObject scheduleRow(JSONObject s) throws Exception {
		JSONObject dr = find("doctors", "drid", s.optString("drid"));
		JSONObject dept = find("departments", "hospid", s.optString("hospid"), "deptid", s.optString("deptid"));
		String date = LocalDate.now().plusDays(Integer.parseInt(s.optString("day"))).toString();
		int remain = Integer.parseInt(s.optString("remain"));
		return copy(s, "scheduleid", "scheduletype", "noonid", "noonname", "begintime", "endtime", "schemaid", "schemaseq",
				"regfee", "diagnosefee").put("drid", dr.optString("drid")).put("drname", dr.optString("drname"))
				.put("levelname", dr.optString("levelname")).put("adept", dr.optString("adept"))
				.put("reglevelid", dr.optString("reglevelid")).put("deptname", dept.optString("deptname"))
				.put("pic_url", "").put("photo", "").put("scheduledate", date)
				.put("scheduletime", date + " " + s.optString("begintime") + ":00")
				.put("totalfee", total(s).toPlainString()).put("rmngnum", String.valueOf(remain))
				.put("regstate", remain > 0 ? "余号" + remain : "已约满").put("regstatecode", remain > 0 ? "0" : "2");
	}

	static BigDecimal total(JSONObject schedule) {
		return new BigDecimal(schedule.optString("regfee")).add(new BigDecimal(schedule.optString("diagnosefee")));
	}

	/** The patient card of a person at a hospital, if they have one. */
	public PspReply s8008020005(PspRequest req) throws Exception {
		JSONObject card = find("patientcards", "hospid", req.get("hospid"), "idno", req.get("idno"));
		JSONArray rows = new JSONArray();
		if (card != null) {
			rows.put(copy(card, "outpatientid", "outpatientname", "idno", "hospid"));
		}
		return PspReply.rows(card == null ? "该就诊人在本医院还没有就诊卡" : "查询成功", rows);
	}

	/** Binds a card number the person already has (outpatientid) or applies for a new one (""). */
	public PspReply s8008020012(PspRequest req) throws Exception {
		JSONObject hospital = find("hospitals", "hospid", req.get("hospid"));
		if (hospital == null || req.get("idno").isEmpty() || req.get("outpatientname").isEmpty()) {
			return PspReply.fail("900212", hospital == null ? "未查询到该医院" : "就诊人信息不完整");
		}
		String id = req.get("outpatientid").trim();
		JSONObject card = find("patientcards", "hospid", req.get("hospid"), "idno", req.get("idno"));
		if (card == null) {
			if (id.isEmpty()) {
				id = seed.nextId(req.get("hospid").equals("000001") ? "YD" : "CH");
			} else if (find("patientcards", "hospid", req.get("hospid"), "outpatientid", id) != null) {
				return PspReply.fail("900213", "该就诊卡已被他人绑定");
			}
			card = new JSONObject().put("hospid", req.get("hospid")).put("idno", req.get("idno"))
					.put("outpatientname", req.get("outpatientname")).put("outpatientid", id);
			list("patientcards").put(card);
		}
		return PspReply.rows(req.get("outpatientid").isEmpty() ? "申请就诊卡成功" : "绑定就诊卡成功",
				new JSONArray().put(copy(card, "outpatientid", "outpatientname")));
	}

	/** Takes a number of the schedule and stores the appointment, to be paid. */
	public PspReply s8008020006(PspRequest req) throws Exception {
		JSONObject s = req.get("hospid").equals("000001")
				? find("schedules", "hospid", "000001", "schemaid", req.get("schemaid"), "schemaseq", req.get("schemaseq"))
				: find("schedules", "hospid", req.get("hospid"), "scheduleid", req.get("scheduleid"));
		if (s == null) {
			return PspReply.fail("900206", "未查询到该排班");
		}
		if (find("patientcards", "hospid", req.get("hospid"), "idno", req.get("idno"), "outpatientid", req.get("outpatientid")) == null) {
			return PspReply.fail("900207", "就诊卡信息有误");
		}
		for (JSONObject o : items(list("orders"))) {
			if (o.optString("scheduleid").equals(s.optString("scheduleid")) && o.optString("idno").equals(req.get("idno"))
					&& !o.optString("orderstatus").equals("8")) {
				return PspReply.fail("900208", "该就诊人已预约此时段，请勿重复预约");
			}
		}
		int remain = Integer.parseInt(s.optString("remain"));
		if (remain <= 0) {
			return PspReply.fail("900209", "该时段号源已约满，请选择其他时段");
		}
		s.put("remain", String.valueOf(remain - 1));
		JSONObject order = copy(req.data, "userid", "idno", "outpatientname", "outpatientid", "sipersonno", "phone")
				.put("orderid", seed.nextId("R")).put("regno", seed.nextId("G")).put("scheduleid", s.optString("scheduleid"))
				.put("orderstatus", "2").put("created", String.valueOf(System.currentTimeMillis()));
		list("orders").put(order);
		JSONObject row = orderRow(order);
		row.put("regno", order.optString("regno")).put("hospcode", row.optString("hospid"))
				.put("regdate", row.optString("scheduledate")).put("inspectfee", "0").put("spclfee", "0").put("couponinfo", "")
				.put("paystatus", "0").put("akc087", order.optString("regno")).put("payphone", order.optString("phone"));
		return PspReply.rows("预约成功，请尽快支付", new JSONArray().put(row));
	}

	JSONObject order(String orderid) throws Exception {
		return orderid.isEmpty() ? null : find("orders", "orderid", orderid);
	}

	static String statusText(String orderstatus) {
		switch (orderstatus) {
		case "2":
			return "待支付";
		case "7":
			return "预约成功";
		case "99":
			return "支付结果确认中";
		default:
			return "已取消";
		}
	}

	/** An appointment as the history and the booking screens read it. */
	JSONObject orderRow(JSONObject order) throws Exception {
		JSONObject s = find("schedules", "scheduleid", order.optString("scheduleid"));
		JSONObject row = scheduleRow(s);
		JSONObject h = find("hospitals", "hospid", s.optString("hospid"));
		JSONObject dept = find("departments", "hospid", s.optString("hospid"), "deptid", s.optString("deptid"));
		String status = order.optString("orderstatus");
		row.put("hospid", h.optString("hospid")).put("hospname", h.optString("hospname"))
				.put("isapplysitpay", h.optString("isapplysitpay")).put("deptid", dept.optString("deptid"))
				.put("deptaddress", dept.optString("deptaddress")).put("doctorname", row.optString("drname"))
				.put("akc260", s.optString("diagnosefee")).put("akc255", s.optString("regfee"))
				.put("orderstatus", status).put("regstatus", statusText(status)).put("ordertimeoutstatus", "")
				.put("regtimeoutdesc", "").put("patientno", order.optString("outpatientid"))
				.put("invoiceno", status.equals("7") ? "FP" + order.optString("regno") : "")
				.put("infotips", "请于就诊当日提前30分钟到" + dept.optString("deptaddress") + "候诊");
		for (String name : new String[] { "orderid", "idno", "outpatientname", "outpatientid", "sipersonno" }) {
			row.put(name, order.optString(name));
		}
		return row;
	}

	/** Creates the pay order of an unpaid appointment, which the payment platform then serves. */
	public PspReply s8008020015(PspRequest req) throws Exception {
		JSONObject order = order(req.get("orderid"));
		if (order == null || !order.optString("orderstatus").equals("2")) {
			return PspReply.fail("900215", order == null ? "未查询到该预约" : "该预约当前状态不能支付");
		}
		JSONObject row = orderRow(order);
		String code = String.format("%06X", new java.security.SecureRandom().nextInt(0x1000000));
		JSONObject pay = new JSONObject().put("sipayorderid", seed.nextId("P")).put("payordersecuritycode", code)
				.put("busicycleno", seed.nextId("B")).put("akc264", row.optString("totalfee"))
				.put("akc260", row.optString("akc260")).put("akc255", row.optString("akc255"))
				.put("sino", order.optString("sipersonno")).put("hospname", row.optString("hospname"))
				.put("payphone", order.optString("phone")).put("paid", "0")
				.put("createtime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
				.put("orderdesc", "预约挂号费（" + row.optString("deptname") + " " + row.optString("drname") + "）");
		order.put("payorder", pay);
		JSONObject out = copy(pay, "sipayorderid", "payordersecuritycode", "akc264", "akc260", "akc255", "busicycleno", "payphone")
				.put("akc190", order.optString("regno")).put("akc261", "0").put("akc087", order.optString("regno"))
				.put("operatorid", order.optString("userid"));
		return PspReply.rows("创建支付订单成功", new JSONArray().put(out));
	}

	/** The pay order's appointment, found by the platform's order id. */
	JSONObject orderOfPayment(String sipayorderid) throws Exception {
		for (JSONObject o : items(list("orders"))) {
			JSONObject pay = o.optJSONObject("payorder");
			if (pay != null && !sipayorderid.isEmpty() && pay.optString("sipayorderid").equals(sipayorderid)) {
				return o;
			}
		}
		return null;
	}

	/** The app's notice that a payment succeeded: confirmed with the platform's record. */
	public PspReply s8008020009(PspRequest req) throws Exception {
		JSONObject order = orderOfPayment(req.get("orderid"));
		if (order == null) {
			return PspReply.fail("900210", "未查询到该支付订单");
		}
		if (!confirmPayment(order)) {
			return PspReply.fail("900211", "未查询到支付结果，请稍后刷新");
		}
		return PspReply.ok("支付成功，预约已确认", new JSONObject().put("rows", new JSONArray()));
	}

	boolean confirmPayment(JSONObject order) throws Exception {
		JSONObject pay = order.optJSONObject("payorder");
		boolean paid = pay != null && pay.optString("paid").equals("1");
		if (paid && !order.optString("orderstatus").equals("8")) {
			order.put("orderstatus", "7");
		}
		return paid;
	}

	/** The app's notice that the user gave up paying: the pay order is dropped, the appointment stays payable. */
	public PspReply s8008020017(PspRequest req) throws Exception {
		JSONObject order = order(req.get("orderid"));
		JSONObject pay = order == null ? null : order.optJSONObject("payorder");
		if (pay != null && pay.optString("sipayorderid").equals(req.get("sipayorderid")) && !pay.optString("paid").equals("1")) {
			order.remove("payorder");
		}
		return PspReply.ok("已取消支付", new JSONObject().put("rows", new JSONArray()));
	}

	/** The status of an appointment, after asking the platform whether it was paid. */
	public PspReply s8008020019(PspRequest req) throws Exception {
		JSONObject order = order(req.get("orderid"));
		if (order == null) {
			return PspReply.fail("900219", "未查询到该预约");
		}
		confirmPayment(order);
		return PspReply.ok(statusText(order.optString("orderstatus")), new JSONObject().put("rows", new JSONArray()));
	}

	/** The appointments of the listed people, matching the keyword, newest first, ten a page. */
	public PspReply s8008020007(PspRequest req) throws Exception {
		Set<String> idnos = new HashSet<String>();
		String people = req.get("jsonnameandidno");
		JSONArray list = new JSONArray(people.isEmpty() ? "[]" : people);
		for (int i = 0; i < list.length(); i++) {
			idnos.add(list.getJSONObject(i).optString("idno"));
		}
		String keyword = req.get("keyword").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : items(list("orders"))) {
			if (!idnos.contains(o.optString("idno"))) {
				continue;
			}
			JSONObject row = orderRow(o);
			if ((row.optString("hospname") + row.optString("deptname") + row.optString("drname")
					+ row.optString("outpatientname")).contains(keyword)) {
				rows.add(row.put("created", o.optString("created")));
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject r) -> Long.parseLong(r.optString("created"))).reversed());
		for (JSONObject row : rows) {
			row.remove("created");
		}
		return PspReply.rows("查询成功", page(rows, req.get("pageno")));
	}

	/** Cancels an appointment: its number goes back to the schedule. */
	public PspReply s8008020010(PspRequest req) throws Exception {
		JSONObject order = order(req.get("orderid"));
		if (order == null || !(order.optString("orderstatus").equals("2") || order.optString("orderstatus").equals("7"))) {
			return PspReply.fail("900220", order == null ? "未查询到该预约" : "该预约当前状态不能取消");
		}
		order.put("orderstatus", "8");
		JSONObject s = find("schedules", "scheduleid", order.optString("scheduleid"));
		s.put("remain", String.valueOf(Integer.parseInt(s.optString("remain")) + 1));
		return PspReply.ok("取消预约成功", new JSONObject().put("rows", new JSONArray()));
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
