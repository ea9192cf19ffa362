package stubserver;

import org.json.JSONObject;

/** /MyAction.do: the calls of the mine tab, over the insured people of the seed data. */
public class MyAction extends Handler {
	public MyAction(Seed seed) {
		super(seed);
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
