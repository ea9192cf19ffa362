package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** /MessageAction.do: the logged-in person's messages (by aac001, checked against pwd) and the public messages, 10 a page. */
public class MessageAction extends Handler {
	static final int PAGE = 10;

	public MessageAction(Seed seed) {
		super(seed);
	}

	/** The rows of the list whose aac001 is the given one (null: all), without their content. */
	private JSONArray rows(String list, String aac001) throws Exception {
		JSONArray all = seed.list(list), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (aac001 == null || aac001.equals(m.optString("aac001"))) {
				found.put(new JSONObject().put("ID", m.optString("ID")).put("TITLE", m.optString("TITLE"))
						.put("CREATETIME", m.optString("CREATETIME")));
			}
		}
		return found;
	}

	private static SiReply detail(JSONObject m) throws Exception {
		if (m == null) {
			return SiReply.fail("该消息不存在");
		}
		return SiReply.ok().param("title", m.optString("TITLE")).param("createTime", m.optString("CREATETIME"))
				.params(m, "createPerson", "content");
	}

	public SiReply getMyMessageList(SiRequest req) throws Exception {
		if (req.account() == null) {
			return SiReply.fail("用户未登录或密码错误");
		}
		return SiReply.ok().rows(SiReply.page(rows("myMessages", req.get("aac001")), req.page(), PAGE));
	}

	public SiReply getMyMessageDetail(SiRequest req) throws Exception {
		if (req.account() == null) {
			return SiReply.fail("用户未登录或密码错误");
		}
		JSONObject m = seed.find("myMessages", "ID", req.get("id"));
		return detail(m != null && m.optString("aac001").equals(req.get("aac001")) ? m : null);
	}

	public SiReply getPubMessageList(SiRequest req) throws Exception {
		return SiReply.ok().rows(SiReply.page(rows("pubMessages", null), req.page(), PAGE));
	}

	public SiReply getPubMessageDetail(SiRequest req) throws Exception {
		return detail(seed.find("pubMessages", "ID", req.get("id")));
	}
}
