package stubserver;

import org.json.JSONObject;

/** A pspenv request after the header and body are decrypted. */
public class PspRequest {
	public String serviceid;
	public String mode;
	public String userid;
	/** the decrypted pspheader (secretkeyid, usertoken, ...) */
	public JSONObject header = new JSONObject();
	/** the decrypted pspbody "data" */
	public JSONObject data = new JSONObject();
	/** the DES key of secretkeyid (mode 2) */
	byte[] key;

	public String get(String name) {
		return data.optString(name);
	}
}
