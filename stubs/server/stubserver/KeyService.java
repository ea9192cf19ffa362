package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

/** pspenv: the key exchange and the login tips. */
public class KeyService extends Handler {
	public KeyService(Seed seed) {
		super(seed);
	}

	/** Registers the client's DES key under a new secretkeyid. */
	public PspReply s9001010001(PspRequest req) throws Exception {
		byte[] key = Base64.getDecoder().decode(req.get("secretkey"));
		if (key.length != 8) {
			return PspReply.fail("900001", "密钥格式错误");
		}
		String id = seed.nextId("K");
		seed.keys.put(id, key);
		return PspReply.ok("密钥创建成功", new JSONObject().put("secretkeyid", id));
	}

	/** The tips dictionary of the source system. */
	public PspReply s8008010009(PspRequest req) throws Exception {
		JSONArray tips = seed.list("tips");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < tips.length(); i++) {
			JSONObject tip = tips.getJSONObject(i);
			if (tip.optString("srcsysid").equals(req.get("srcsysid"))) {
				rows.put(new JSONObject().put("dickey", tip.getString("dickey")).put("dicvalue", tip.getString("dicvalue")));
			}
		}
		return PspReply.rows("查询成功", rows);
	}
}
