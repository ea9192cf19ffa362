package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * /PublicAction.do: the articles of the home tab (医保动态 5, 办事指南 3, 常见问题 2) and the older FAQ over
 * the 常见问题 ones; the nearby agencies of the seed data (seed "agencies", with LAT/LNG), nearest first.
 */
public class PublicAction extends Handler {
	/** the home feed (the only caller that sends no search text) pages by 5, the other article lists by 10 */
	static final int HOME_PAGE = 5, PAGE = 10;
	static final String FAQ_TYPE = "2";
	static final int AGENCY_PAGE = 10;

	public PublicAction(Seed seed) {
		super(seed);
	}

	/** The articles of the type ("" for all) whose title contains the search text, newest first as the seed holds them. */
	private JSONArray articles(String type, String search) throws Exception {
		JSONArray all = seed.list("articles"), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if ((type.isEmpty() || type.equals(a.optString("TYPE"))) && a.optString("TITLE").contains(search)) {
				found.put(new JSONObject().put("ID", a.optString("ID")).put("TITLE", a.optString("TITLE"))
						.put("CREATETIME", a.optString("CREATETIME")).put("TYPE_NAME", a.optString("TYPE_NAME")));
			}
		}
		return found;
	}

	private SiReply detail(String id, String type) throws Exception {
		JSONObject a = seed.find("articles", "ID", id);
		if (a == null || !(type.isEmpty() || type.equals(a.optString("TYPE")))) {
			return SiReply.fail("该信息不存在");
		}
		return SiReply.ok().param("title", a.optString("TITLE")).param("createTime", a.optString("CREATETIME"))
				.params(a, "createPerson", "content");
	}

	public SiReply getAllArticleList(SiRequest req) throws Exception {
		String search = req.get("searchStr");
		return SiReply.ok().rows(SiReply.page(articles("", search), req.page(), search.isEmpty() ? HOME_PAGE : PAGE));
	}

	public SiReply getArticleList(SiRequest req) throws Exception {
		return SiReply.ok().rows(SiReply.page(articles(req.get("type"), req.get("searchStr")), req.page(), PAGE));
	}

	public SiReply getArticleDetail(SiRequest req) throws Exception {
		return detail(req.get("id"), "");
	}

	public SiReply getProblemList(SiRequest req) throws Exception {
		return SiReply.ok().rows(SiReply.page(articles(FAQ_TYPE, req.get("searchStr")), req.page(), PAGE));
	}

	public SiReply getProblemDetail(SiRequest req) throws Exception {
		return detail(req.get("id"), FAQ_TYPE);
	}

	/** One type's agencies whose name or address holds searchStr: AGENCYNAME, DIS (km, when mylat/mylng are known), ID, TYPE_NAME. */
	public SiReply getAgenciesList(SiRequest req) throws Exception {
		return SiReply.ok().rows(SiReply.page(agencies(req, "TYPE", req.get("type"), "DIS"), req.page(), AGENCY_PAGE));
	}

	/** Every type's agencies whose name or address holds searchStr: AGENCYNAME, HOSPITALLEVEL, ID, TYPE_NAME. */
	public SiReply getAllAgenciesList(SiRequest req) throws Exception {
		return SiReply.ok().rows(SiReply.page(agencies(req, null, null, "HOSPITALLEVEL"), req.page(), AGENCY_PAGE));
	}

	/** The method-less call of the card-less payment screen: the agencies where it can be opened, as getAgenciesList. */
	public SiReply noMethod(SiRequest req) throws Exception {
		return SiReply.ok().rows(SiReply.page(agencies(req, "PAYWITHOUTCARD", "1", "DIS"), req.page(), AGENCY_PAGE));
	}

	/** One agency by id; phone only when the agency has one (the screen shows "-" then). */
	public SiReply getAgencyDetail(SiRequest req) throws Exception {
		JSONObject agency = seed.find("agencies", "ID", req.get("id"));
		if (agency == null) {
			return SiReply.fail("未找到该机构");
		}
		SiReply reply = SiReply.ok().param("agencyName", agency.optString("AGENCYNAME")).param("address", agency.optString("ADDRESS"))
				.param("lat", agency.optString("LAT")).param("lng", agency.optString("LNG"));
		return agency.has("PHONE") ? reply.param("phone", agency.optString("PHONE")) : reply;
	}

	/**
	 * The agencies with field = value (all when field is null) matching searchStr, as rows of AGENCYNAME, ID, TYPE_NAME and
	 * the extra column; nearest first with DIS when the position is known, else in seed order without DIS.
	 */
	private JSONArray agencies(SiRequest req, String field, String value, String extra) throws Exception {
		double[] mine = position(req);
		String search = req.get("searchStr");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<Double> distances = new ArrayList<Double>();
		JSONArray all = seed.list("agencies");
		for (int i = 0; i < all.length(); i++) {
			JSONObject agency = all.getJSONObject(i);
			if (field != null && !agency.optString(field).equals(value)
					|| !agency.optString("AGENCYNAME").contains(search) && !agency.optString("ADDRESS").contains(search)) {
				continue;
			}
			double km = mine == null ? 0 : km(mine[0], mine[1], agency.getDouble("LAT"), agency.getDouble("LNG"));
			JSONObject row = new JSONObject().put("ID", agency.optString("ID")).put("AGENCYNAME", agency.optString("AGENCYNAME"))
					.put("TYPE_NAME", agency.optString("TYPE_NAME"));
			if (extra.equals("HOSPITALLEVEL")) {
				row.put(extra, agency.optString(extra));
			} else if (mine != null) {
				row.put(extra, String.format(Locale.US, "%.2f", km));
			}
			int at = rows.size();
			while (at > 0 && distances.get(at - 1) > km) {
				at--;
			}
			rows.add(at, row);
			distances.add(at, km);
		}
		return new JSONArray(rows);
	}

	/** mylat/mylng, or null when the app has no fix yet (it sends "null"). */
	private static double[] position(SiRequest req) {
		try {
			return new double[] {Double.parseDouble(req.get("mylat")), Double.parseDouble(req.get("mylng"))};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
