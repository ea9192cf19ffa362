package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** pspenv: the out-of-area treatment record (异地就医备案) of the mine tab and the insurance centres it names. */
public class RecordService extends Handler {
	static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	public RecordService(Seed seed) {
		super(seed);
	}

	/** The person named by bac001, aac002 and aac003 whose header usertoken is md5(aac001 + pwd hash), or null. */
	private JSONObject person(PspRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("bac001"));
		if (person == null || person.optString("pwd").isEmpty() || !person.optString("aac002").equals(req.get("aac002"))
				|| !person.optString("aac003").equals(req.get("aac003"))) {
			return null;
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((person.getString("aac001") + person.getString("pwd")).getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(req.header.optString("usertoken")) ? person : null;
	}

	private JSONObject mine(JSONObject person) throws Exception {
		JSONObject all = seed.data.optJSONObject("mine");
		if (all == null) {
			seed.data.put("mine", all = new JSONObject());
		}
		JSONObject mine = all.optJSONObject(person.getString("aac001"));
		if (mine == null) {
			all.put(person.getString("aac001"), mine = new JSONObject());
		}
		return mine;
	}

	/** The insurance-centre tree: aab301 id, aab302 name, aab304 parent id ("" for a root). */
	public PspReply s8008020031(PspRequest req) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray centres = seed.list("ydCentres");
		for (int i = 0; i < centres.length(); i++) {
			JSONObject centre = centres.getJSONObject(i);
			rows.put(new JSONObject().put("aab301", centre.getString("aab301")).put("aab302", centre.getString("aab302"))
					.put("aab304", centre.optString("aab304")));
		}
		return PspReply.array("查询成功", rows);
	}

	/** The person's record: the centre and the dates it runs (yyyyMMdd); no rows if there is none. */
	public PspReply s8008020032(PspRequest req) throws Exception {
		JSONObject person = person(req);
		if (person == null) {
			return PspReply.fail("900002", "用户身份验证失败，请重新登录");
		}
		JSONArray rows = new JSONArray();
		JSONObject record = mine(person).optJSONObject("yd");
		if (record != null) {
			JSONObject centre = seed.find("ydCentres", "aab301", record.getString("aab301"));
			rows.put(new JSONObject().put("aab301", record.getString("aab301")).put("aab302", centre == null ? "" : centre.getString("aab302"))
					.put("aae030", record.getString("aae030")).put("aae031", record.getString("aae031")));
		}
		return PspReply.rows("查询成功", rows);
	}

	/** Moves the record to the centre aab301 from the day aae030, for one year. */
	public PspReply s8008020033(PspRequest req) throws Exception {
		JSONObject person = person(req);
		if (person == null) {
			return PspReply.fail("900002", "用户身份验证失败，请重新登录");
		}
		if (seed.find("ydCentres", "aab301", req.get("aab301")) == null) {
			return PspReply.fail("900003", "请选择备案地区");
		}
		LocalDate begin;
		try {
			begin = LocalDate.parse(req.get("aae030"), DAY);
		} catch (DateTimeParseException e) {
			return PspReply.fail("900003", "请选择开始时间");
		}
		mine(person).put("yd", new JSONObject().put("aab301", req.get("aab301")).put("aae030", begin.format(DAY))
				.put("aae031", begin.plusYears(1).minusDays(1).format(DAY)));
		return PspReply.ok("变更成功", new JSONObject());
	}
}
