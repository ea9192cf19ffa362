/*
 * Turns org.json trees into plain Java collections, with toMap and toValue calling each other
 * recursively.
 */
package framework.utilBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonHandleHelper {
	/**
	 * JSON对象转为Map：对象为HashMap，数组为ArrayList，null为空字符串
	 */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The map's iteration order is that of HashMap, not the key order of the JSON text.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	/**
	 * Nested objects and arrays are converted recursively with array order kept, JSONObject.NULL
	 * becomes an empty string, and other scalars pass through unchanged.
	 */
	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? "" : value;
	}
}
