package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A sihelper request: the query string and the form body merged into one parameter map. */
public class SiRequest {
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Seed seed;

	SiRequest(String query, byte[] body, Seed seed) {
		this.seed = seed;
		parse(query);
		parse(new String(body, StandardCharsets.UTF_8));
	}

	private void parse(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** The parameter, with an absent value, "" and "null" all given as "". */
	public String get(String name) {
		String value = params.get(name);
		return value == null || value.equals("null") ? "" : value;
	}

	public int page() {
		String page = get("pageNum");
		return page.isEmpty() ? 0 : Integer.parseInt(page);
	}

	/** The insured person named by aac001 whose account password hash is pwd, or null. */
	public org.json.JSONObject account() throws Exception {
		org.json.JSONObject person = seed.find("people", "aac001", get("aac001"));
		return person != null && person.optString("pwd").length() > 0 && person.optString("pwd").equalsIgnoreCase(get("pwd")) ? person : null;
	}
}
