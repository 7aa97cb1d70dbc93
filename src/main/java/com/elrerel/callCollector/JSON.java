package com.elrerel.callCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small wrapper around org.json. A missing key or a value of the wrong kind gives the empty value
 * of the type (0, "", false, an empty JSONArray or JSONObject); numbers written as text, such as
 * "12", are converted.
 */
public class JSON {

	private JSON() {
	}

	public static int getIntFromJSONObject(JSONObject json, String key) {
		if (json == null || key == null) return 0;
		// Text such as "12" is converted, and 12.7 gives 12.
		return json.optInt(key, 0);
	}

	public static long getLongFromJSONObject(JSONObject json, String key) {
		if (json == null || key == null) return 0;
		return json.optLong(key, 0);
	}

	public static String getStringFromJSONObject(JSONObject json, String key) {
		// JSON null gives "" like a missing key.
		if (json == null || key == null || json.isNull(key)) return "";
		return json.optString(key, "");
	}

	public static double getDoubleFromJSONObject(JSONObject json, String key) {
		if (json == null || key == null) return 0;
		double value = json.optDouble(key, 0);
		// optDouble gives NaN for some unparsable values
		return Double.isNaN(value) ? 0 : value;
	}

	public static boolean getBooleanFromJSONObject(JSONObject json, String key) {
		// "true" in any case is true, and numeric text counts as true when it is not 0: "2" is
		// true, "0.0" and "yes" are false.
		if (json == null || key == null || json.isNull(key)) return false;
		Object value = json.opt(key);
		// numbers (as the database stores them) count as true when not 0
		if (value instanceof Number) return ((Number) value).doubleValue() != 0;
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.equalsIgnoreCase("true")) return true;
			try {
				return Double.parseDouble(text) != 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// This branch covers real booleans and any other kind of value.
		return json.optBoolean(key, false);
	}

	public static float getFloatFromJSONObject(JSONObject json, String key) {
		// The double is narrowed to float, so precision is lost beyond about 7 digits.
		return (float) getDoubleFromJSONObject(json, key);
	}

	public static int getIntFromJSONArray(JSONArray jsonArray, int index) {
		if (jsonArray == null) return 0;
		return jsonArray.optInt(index, 0);
	}

	public static JSONArray getJSONArrayFromData(JSONObject json, String key) {
		JSONArray result = null;
		if (json != null && key != null) {
			Object value = json.opt(key);
			if (value instanceof JSONArray) {
				result = (JSONArray) value;
			} else if (value instanceof String) {
				// an array sent as text
				try {
					result = new JSONArray((String) value);
				} catch (JSONException e) {
					result = null;
				}
			}
		}
		// Never returns null, so callers can loop over the result directly.
		return result != null ? result : new JSONArray();
	}

	public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray, int index) {
		JSONObject result = null;
		if (jsonArray != null) {
			Object value = jsonArray.opt(index);
			if (value instanceof JSONObject) {
				result = (JSONObject) value;
			} else if (value instanceof String) {
				try {
					result = new JSONObject((String) value);
				} catch (JSONException e) {
					result = null;
				}
			}
		}
		return result != null ? result : new JSONObject();
	}

	public static boolean hasKey(JSONObject json, String key) {
		// A key holding JSON null still counts as present.
		return json != null && key != null && json.has(key);
	}

	public static void addKeyValueToJSONObject(JSONObject json, String key, Object value) {
		if (json == null || key == null) return;
		try {
			// null would remove the key; keep the key with JSON null instead
			json.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addObjectToJSONArray(JSONArray jsonArray, int index, JSONObject json) {
		if (jsonArray == null || index < 0) return;
		try {
			// An index past the end pads the gap with nulls.
			jsonArray.put(index, json == null ? JSONObject.NULL : json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
