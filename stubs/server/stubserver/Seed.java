package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The server's data: every stubs/seed/*.json merged into one object, held in memory and changed by the calls. */
public class Seed {
	public final JSONObject data = new JSONObject();
	/** DES keys registered by the key exchange, by secretkeyid */
	public final Map<String, byte[]> keys = new HashMap<String, byte[]>();
	/** SMS codes "sent" to a phone, by phone number (the server's log stands in for the phone) */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	final File dir;
	private int sequence = 0;

	public Seed(String stubsDir) throws Exception {
		dir = new File(stubsDir);
		File[] files = new File(dir, "seed").listFiles((d, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File file : files) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (java.util.Iterator<String> it = part.keys(); it.hasNext();) {
				String key = it.next();
				data.put(key, part.get(key));
			}
		}
	}

	public JSONArray list(String name) throws Exception {
		JSONArray list = data.optJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** The first object of the list whose field equals the value, or null. */
	public JSONObject find(String name, String field, String value) throws Exception {
		JSONArray list = list(name);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (item.optString(field).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** The phone registered for an insurance number: the insured person's or the family member's, or null. */
	public String registeredPhone(String sipno) throws Exception {
		JSONObject person = find("people", "aac001", sipno);
		if (person != null) {
			return person.optString("aae005");
		}
		JSONObject families = data.optJSONObject("familymembers");
		for (java.util.Iterator<String> it = families == null ? null : families.keys(); it != null && it.hasNext();) {
			org.json.JSONArray members = families.getJSONArray(it.next());
			for (int i = 0; i < members.length(); i++) {
				if (members.getJSONObject(i).optString("minumber").equals(sipno)) {
					return members.getJSONObject(i).optString("phonenumber");
				}
			}
		}
		return null;
	}

	public synchronized String nextId(String prefix) {
		return prefix + System.currentTimeMillis() % 100000000 + (++sequence);
	}

	/** A random six-digit SMS code for the phone, written to the log. */
	public String sendSms(String phone) throws Exception {
		String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
		smsCodes.put(phone, code);
		StubServer.log("SMS to " + phone + ": " + code);
		return code;
	}

	String versionXml(String host) throws Exception {
		JSONObject app = data.getJSONObject("app");
		byte[] file = download(app.getString("file"));
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n  <version>" + app.getString("version") + "</version>\n"
				+ "  <apksize>" + (file == null ? 0 : file.length) + "</apksize>\n"
				+ "  <description>" + app.getString("description") + "</description>\n"
				+ "  <url>" + host + "/sipsp/download/" + app.getString("file") + "</url>\n</info>\n";
	}

	byte[] download(String name) {
		try {
			return Files.readAllBytes(new File(new File(dir, "seed"), name.replace("/", "")).toPath());
		} catch (Exception e) {
			return null;
		}
	}
}
