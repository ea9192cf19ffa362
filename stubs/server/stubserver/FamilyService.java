package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * pspenv: adding, changing and deleting the family members of a person (seed "familymembers",
 * by card number, which BookingService.s8008010001 lists), and the e-visiting cards: each listed
 * person's patient cards (seed "booking.patientcards") with a Code 39 barcode of the card number.
 */
public class FamilyService extends Handler {
	static final int MAX_MEMBERS = 7;

	public FamilyService(Seed seed) {
		super(seed);
	}

	/** The family members kept under the card number (created empty when there are none). */
	JSONArray members(String peopleid) throws Exception {
		JSONObject families = seed.data.optJSONObject("familymembers");
		if (families == null) {
			seed.data.put("familymembers", families = new JSONObject());
		}
		JSONArray members = families.optJSONArray(peopleid);
		if (members == null) {
			families.put(peopleid, members = new JSONArray());
		}
		return members;
	}

	static PspReply done(String message) throws Exception {
		return PspReply.ok(message, new JSONObject().put("rows", new JSONArray()));
	}

	/** Adds a member to the person named by people_idnumber and people_name. */
	public PspReply s8008010002(PspRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac002", req.get("people_idnumber"));
		if (person == null || req.get("people_idnumber").isEmpty() || !person.optString("aac003").equals(req.get("people_name"))) {
			return PspReply.fail("900101", "未查询到该参保人信息");
		}
		String id = req.get("id_number").toUpperCase();
		if (!req.get("member_type").matches("0[1-9]|99") || req.get("member_name").trim().isEmpty()
				|| !id.matches("\\d{17}[\\dX]") || !req.get("phone_number").matches("1\\d{10}")
				|| !req.get("mi_number").matches("\\w{10}") || !req.get("area_no").matches("53\\d\\d")
				|| !req.get("mi_pwd").matches("\\d{6}") || !req.get("default_flag").matches("[01]")) {
			return PspReply.fail("900102", "家庭成员信息不完整或格式有误");
		}
		if (seed.find("regions", "AAB034", req.get("area_no")) == null) {
			return PspReply.fail("900103", "所属医保中心有误");
		}
		if (id.equals(person.optString("aac002"))) {
			return PspReply.fail("900104", "不能添加本人为家庭成员");
		}
		JSONObject insured = seed.find("people", "aac001", req.get("mi_number"));
		if (insured != null && (!insured.optString("aac002").equals(id) || !insured.optString("aac003").equals(req.get("member_name")))) {
			return PspReply.fail("900105", "医保编号与姓名、身份证号不符");
		}
		JSONArray members = members(person.getString("aac001"));
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).optString("idnumber").equals(id)) {
				return PspReply.fail("900106", "该家庭成员已添加");
			}
		}
		if (members.length() >= MAX_MEMBERS) {
			return PspReply.fail("900107", "一个人只允许添加" + MAX_MEMBERS + "个家庭成员");
		}
		boolean isDefault = req.get("default_flag").equals("1");
		if (isDefault) {
			clearDefault(members);
		}
		members.put(new JSONObject().put("memberid", seed.nextId("M")).put("membertype", req.get("member_type"))
				.put("membername", req.get("member_name").trim()).put("sextype", (id.charAt(16) - '0') % 2 == 1 ? "1" : "0")
				.put("idnumber", id).put("phonenumber", req.get("phone_number")).put("minumber", req.get("mi_number"))
				.put("birthday", id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14))
				.put("areano", req.get("area_no")).put("defaultflag", isDefault ? "1" : "0"));
		return done("添加家庭成员成功");
	}

	static void clearDefault(JSONArray members) throws Exception {
		for (int i = 0; i < members.length(); i++) {
			members.getJSONObject(i).put("defaultflag", "0");
		}
	}

	/**
	 * Changes whether a member (peopleormember_flag "2") or the person themself ("1") is the default
	 * visit person, or deletes a member (delete_flag "Y"). Without a default member the person is the default.
	 */
	public PspReply s8008010003(PspRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("people_id"));
		if (person == null || req.get("people_id").isEmpty()) {
			return PspReply.fail("900101", "未查询到该参保人信息");
		}
		JSONArray members = members(person.getString("aac001"));
		boolean delete = req.get("delete_flag").equals("Y");
		if (req.get("peopleormember_flag").equals("1")) {
			if (delete) {
				return PspReply.fail("900108", "不能删除本人信息");
			}
			if (req.get("default_flag").equals("1")) {
				clearDefault(members);
			}
			return done("修改成功");
		}
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.getJSONObject(i);
			if (!member.optString("memberid").equals(req.get("member_id"))) {
				continue;
			}
			if (delete) {
				members.remove(i);
				return done("删除家庭成员成功");
			}
			if (!req.get("default_flag").matches("[01]")) {
				return PspReply.fail("900102", "默认就诊人标志有误");
			}
			if (req.get("default_flag").equals("1")) {
				clearDefault(members);
			}
			member.put("defaultflag", req.get("default_flag"));
			return done("修改成功");
		}
		return PspReply.fail("900109", "未查询到该家庭成员");
	}

	/** The patient cards of each listed person (idno, outpatientname), each with its barcode. */
	public PspReply s8008020028(PspRequest req) throws Exception {
		String people = req.get("jsonnameandidno");
		JSONArray list = new JSONArray(people.isEmpty() ? "[]" : people);
		JSONArray cards = seed.data.getJSONObject("booking").getJSONArray("patientcards");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			String idno = list.getJSONObject(i).optString("idno");
			JSONArray own = new JSONArray();
			for (int c = 0; c < cards.length(); c++) {
				JSONObject card = cards.getJSONObject(c);
				if (!idno.isEmpty() && card.optString("idno").equals(idno)) {
					JSONObject hospital = new BookingService(seed).find("hospitals", "hospid", card.optString("hospid"));
					own.put(new JSONObject().put("outpatientid", card.optString("outpatientid"))
							.put("hospname", hospital == null ? "" : hospital.optString("hospname")).put("logolink", "")
							.put("barcode", barcode(card.optString("outpatientid"))));
				}
			}
			rows.put(new JSONObject().put("idno", idno).put("outpatientname", list.getJSONObject(i).optString("outpatientname"))
					.put("rows", own));
		}
		return PspReply.rows("查询成功", rows);
	}

	static final String CODE39 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
	/** Code 39: per character 5 bars and 4 spaces, bar first; a set bit (highest first) is a wide element. */
	static final int[] CODE39_WIDE = { 0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064, 0x109, 0x049,
			0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C, 0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106,
			0x046, 0x016, 0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x094, 0x0A8, 0x0A2, 0x08A, 0x02A };

	/** A Code 39 barcode of the text (between * start and stop characters) as a Base64 PNG. */
	static String barcode(String text) throws Exception {
		final int narrow = 2, wide = 5, quiet = 20, height = 80;
		String coded = "*" + text.toUpperCase().replaceAll("[^0-9A-Z\\-. $/+%]", "") + "*";
		int width = 2 * quiet;
		for (int i = 0; i < coded.length(); i++) {
			width += 6 * narrow + 3 * wide + narrow;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		int x = quiet;
		for (int i = 0; i < coded.length(); i++) {
			int pattern = CODE39_WIDE[CODE39.indexOf(coded.charAt(i))];
			for (int e = 0; e < 9; e++) {
				int w = (pattern >> (8 - e) & 1) == 1 ? wide : narrow;
				if (e % 2 == 0) {
					g.fillRect(x, 0, w, height);
				}
				x += w;
			}
			x += narrow;
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
