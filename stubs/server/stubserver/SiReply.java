package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** The sihelper reply envelope that DataCenterParser reads: header.code/message, body.parameters, body.dataStores. */
public class SiReply {
	private final JSONObject header = new JSONObject();
	private final JSONObject parameters = new JSONObject();
	private final JSONObject stores = new JSONObject();

	private SiReply(String code, String detail) throws Exception {
		header.put("code", code);
		header.put("message", new JSONObject().put("title", "").put("detail", detail));
		store("rowDatas", new JSONArray());
	}

	public static SiReply ok() throws Exception {
		return new SiReply("0", "数据获取成功");
	}

	public static SiReply fail(String detail) throws Exception {
		return new SiReply("1", detail);
	}

	public SiReply param(String key, Object value) throws Exception {
		parameters.put(key, value == null ? "" : String.valueOf(value));
		return this;
	}

	/** Copies the named fields of the object as parameters. */
	public SiReply params(JSONObject from, String... keys) throws Exception {
		for (String key : keys) {
			param(key, from.optString(key));
		}
		return this;
	}

	public SiReply rows(JSONArray rows) throws Exception {
		return store("rowDatas", rows);
	}

	public SiReply store(String name, JSONArray rows) throws Exception {
		stores.put(name, new JSONObject().put("rowSet", new JSONObject().put("primary", strings(rows))));
		return this;
	}

	/** One page of the list: rows [page*size, page*size+size). */
	public static JSONArray page(JSONArray all, int page, int size) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = page * size; i < all.length() && i < (page + 1) * size; i++) {
			rows.put(all.get(i));
		}
		return rows;
	}

	/** Every leaf as a string, as the client casts them. */
	private static JSONArray strings(JSONArray rows) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i), copy = new JSONObject();
			for (Iterator<String> it = row.keys(); it.hasNext();) {
				String key = it.next();
				copy.put(key, row.isNull(key) ? "" : String.valueOf(row.get(key)));
			}
			out.put(copy);
		}
		return out;
	}

	@Override
	public String toString() {
		try {
			return new JSONObject().put("header", header)
				.put("body", new JSONObject().put("parameters", parameters).put("dataStores", stores)).toString();
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
