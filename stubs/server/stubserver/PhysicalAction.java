package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /PhysicalAction.do: each person's physical-exam reports ("physicalInfos") and the values entered
 * for them ("physicalValues"), over the exam categories ("physicalProjects") and their items ("physicalItems").
 */
public class PhysicalAction extends Handler {
	private static final int PAGE = 10;

	public PhysicalAction(Seed seed) {
		super(seed);
	}

	/** A new report of the person; its id comes back as parameter id. */
	public SiReply saveBasicInfo(SiRequest req) throws Exception {
		if (seed.find("people", "aac001", req.get("aac001")) == null) {
			return SiReply.fail("请先登录");
		}
		if (req.get("fullname").trim().isEmpty() || req.get("age").trim().isEmpty()) {
			return SiReply.fail("姓名和年龄不能为空");
		}
		String id = seed.nextId("T");
		seed.list("physicalInfos").put(new JSONObject().put("ID", id).put("aac001", req.get("aac001")).put("TIME", req.get("time"))
				.put("ADDRESS", req.get("address")).put("FULLNAME", req.get("fullname").trim()).put("AGE", req.get("age").trim())
				.put("SEX", req.get("sex")));
		return SiReply.ok().param("id", id);
	}

	public SiReply queryProjectOne(SiRequest req) throws Exception {
		return SiReply.ok().rows(seed.list("physicalProjects"));
	}

	/** The items of category parent_code, each with the value the report holds for it (absent when none). */
	public SiReply queryProjectTwoInfo(SiRequest req) throws Exception {
		if (seed.find("physicalInfos", "ID", req.get("physicalinfo_id")) == null) {
			return SiReply.fail("体检报告不存在");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject item : items(req.get("parent_code"))) {
			JSONObject row = new JSONObject().put("CODE", item.optString("CODE")).put("NAME", item.optString("NAME"))
					.put("TYPE", item.optString("TYPE")).put("UNIT", item.optString("UNIT"));
			JSONObject value = value(req.get("physicalinfo_id"), item.optString("CODE"));
			if (value != null) {
				row.put("PROJECTCODE_VALUE", value.optString("projectcode_value"));
			}
			rows.put(row);
		}
		return SiReply.ok().rows(rows);
	}

	/** Stores (or replaces) the report's value of one item. */
	public SiReply saveProjectInfo(SiRequest req) throws Exception {
		String report = req.get("physicalinfo_id"), code = req.get("projectcode_code");
		if (seed.find("physicalInfos", "ID", report) == null) {
			return SiReply.fail("体检报告不存在");
		}
		JSONObject item = seed.find("physicalItems", "CODE", code);
		if (item == null || !item.optString("PARENT_CODE").equals(req.get("projectcode_parent"))) {
			return SiReply.fail("体检项目不存在");
		}
		JSONObject value = value(report, code);
		if (value == null) {
			value = new JSONObject().put("physicalinfo_id", report).put("projectcode_parent", item.optString("PARENT_CODE"))
					.put("projectcode_code", code);
			seed.list("physicalValues").put(value);
		}
		value.put("projectcode_value", req.get("projectcode_value")).put("flag", req.get("flag"));
		return SiReply.ok();
	}

	/** The person's reports, newest first, ten a page; search (when given) must occur in the name, place or date. */
	public SiReply queryPhysicalInfo(SiRequest req) throws Exception {
		JSONArray all = seed.list("physicalInfos");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		String search = req.get("search").trim();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject report = all.getJSONObject(i);
			if (report.optString("aac001").equals(req.get("aac001")) && (report.optString("FULLNAME").contains(search)
					|| report.optString("ADDRESS").contains(search) || report.optString("TIME").contains(search))) {
				mine.add(new JSONObject().put("ID", report.optString("ID")).put("TIME", report.optString("TIME"))
						.put("ADDRESS", report.optString("ADDRESS")).put("FULLNAME", report.optString("FULLNAME"))
						.put("AGE", report.optString("AGE")).put("SEX", report.optString("SEX")));
			}
		}
		mine.sort((a, b) -> b.optString("TIME").compareTo(a.optString("TIME")));
		return SiReply.ok().rows(new JSONArray(Readings.page(mine, req.page(), PAGE)));
	}

	/**
	 * The report's values in category and item order: secondDatas one row a value, firstDatas the
	 * category of each, row for row.
	 */
	public SiReply queryProjectInfo(SiRequest req) throws Exception {
		String report = req.get("id");
		if (seed.find("physicalInfos", "ID", report) == null) {
			return SiReply.fail("体检报告不存在");
		}
		JSONArray first = new JSONArray(), second = new JSONArray(), projects = seed.list("physicalProjects");
		for (int p = 0; p < projects.length(); p++) {
			JSONObject project = projects.getJSONObject(p);
			for (JSONObject item : items(project.optString("CODE"))) {
				JSONObject value = value(report, item.optString("CODE"));
				if (value != null) {
					first.put(new JSONObject().put("CODE", project.optString("CODE")).put("NAME", project.optString("NAME")));
					second.put(new JSONObject().put("PARENT_CODE", project.optString("CODE"))
							.put("PROJECTCODE_CODE", item.optString("CODE")).put("PROJECTCODE_NAME", item.optString("NAME"))
							.put("PROJECTCODE_VALUE", value.optString("projectcode_value")).put("PROJECTCODE_UNIT", item.optString("UNIT")));
				}
			}
		}
		return SiReply.ok().store("firstDatas", first).store("secondDatas", second);
	}

	/** Removes the report and its values. */
	public SiReply deletePhysicalInfo(SiRequest req) throws Exception {
		if (!Readings.remove(seed, "physicalInfos", req.get("id"))) {
			return SiReply.fail("体检报告不存在");
		}
		JSONArray values = seed.list("physicalValues");
		for (int i = values.length() - 1; i >= 0; i--) {
			if (values.getJSONObject(i).optString("physicalinfo_id").equals(req.get("id"))) {
				values.remove(i);
			}
		}
		return SiReply.ok();
	}

	private List<JSONObject> items(String parent) throws Exception {
		JSONArray all = seed.list("physicalItems");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("PARENT_CODE").equals(parent)) {
				items.add(all.getJSONObject(i));
			}
		}
		return items;
	}

	private JSONObject value(String report, String code) throws Exception {
		JSONArray values = seed.list("physicalValues");
		for (int i = 0; i < values.length(); i++) {
			JSONObject value = values.getJSONObject(i);
			if (value.optString("physicalinfo_id").equals(report) && value.optString("projectcode_code").equals(code)) {
				return value;
			}
		}
		return null;
	}
}
