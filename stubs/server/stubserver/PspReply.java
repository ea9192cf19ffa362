package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** A pspenv reply: status code and message, and the "data" object of the body. */
public class PspReply {
	public final String statuscode;
	public final String statusmessage;
	public final Object data;

	private PspReply(String statuscode, String statusmessage, Object data) {
		this.statuscode = statuscode;
		this.statusmessage = statusmessage;
		this.data = data;
	}

	public static PspReply ok(String message, JSONObject data) throws Exception {
		return new PspReply("900000", message, data);
	}

	/** A list reply: data.rows (an empty list stays a list). */
	public static PspReply rows(String message, JSONArray rows) throws Exception {
		return new PspReply("900000", message, new JSONObject().put("rows", rows));
	}

	/** A reply whose data is the array itself (read by new_decryptBodyData). */
	public static PspReply array(String message, JSONArray rows) {
		return new PspReply("900000", message, rows);
	}

	public static PspReply fail(String code, String message) throws Exception {
		return new PspReply(code, message, new JSONObject().put("rows", new JSONArray()));
	}
}
