package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** /PublicAction.do: the articles of the home tab (医保动态 5, 办事指南 3, 常见问题 2) and the older FAQ over the 常见问题 ones. */
public class PublicAction extends Handler {
	/** the home feed (the only caller that sends no search text) pages by 5, the other article lists by 10 */
	static final int HOME_PAGE = 5, PAGE = 10;
	static final String FAQ_TYPE = "2";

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
}
