package stubserver;

import org.json.JSONObject;

/** /LoginAction.do: log in and the account calls, over the insured people of the seed data. */
public class LoginAction extends Handler {
	public LoginAction(Seed seed) {
		super(seed);
	}

	/** The person's fields as login and BinDinglogin return them (lowercase). */
	static SiReply session(JSONObject person) throws Exception {
		return SiReply.ok().params(person, "aac001", "aac002", "aac003", "aac004", "aac006", "aae005", "aab004", "bae916", "aab301")
				.param("aab034_code", person.optString("aab034")).param("pwd", person.optString("pwd"));
	}

	public SiReply login(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null) {
			return SiReply.fail("医保卡号不存在");
		}
		if (person.optString("pwd").isEmpty()) {
			return SiReply.fail("该医保卡号尚未注册，请先注册");
		}
		if (!person.optString("pwd").equalsIgnoreCase(req.get("pwd"))) {
			return SiReply.fail("密码错误");
		}
		person.put("userId", req.get("userId")).put("channelId", req.get("channelId"));
		return session(person);
	}
}
