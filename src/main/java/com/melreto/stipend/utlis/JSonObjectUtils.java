/*
 * Reads single values out of JSON text, or out of objects inside a JSONArray, without throwing.
 * Each public reader goes through object or element, which fall back to an empty JSONObject, and
 * then uses an opt method, so every failure ends in the type's default. The string readers pass
 * the value through text, which maps absence and JSON null alike to "".
 */
package com.melreto.stipend.utlis;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lenient JSON readers: missing keys, bad or null input give "", 0, false or an empty array,
 * never an exception.
 */
public class JSonObjectUtils {

	/** The value as text: nested objects and arrays as JSON text, numbers as digits. */
	public static String getString(String json, String key) {
		// The text is parsed again on every call, so reading several keys from one reply parses it
		// several times.
		return text(object(json).opt(key));
	}

	public static boolean getBoolean(String json, String key) {
		return object(json).optBoolean(key);
	}

	public static int getInteger(String json, String key) {
		// optInt also accepts numeric strings and cuts decimals, so "7" and 7.9 both give 7.
		return object(json).optInt(key);
	}

	public static JSONArray getArray(String json, String key) {
		JSONArray array = object(json).optJSONArray(key);
		// Callers can loop on length() without a null check.
		return array == null ? new JSONArray() : array;
	}

	public static JSONArray getArrayStr(String arrayJson) {
		try {
			return new JSONArray(arrayJson);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static String getJSONObj(JSONArray array, int index, String key) {
		return text(element(array, index).opt(key));
	}

	public static int getJSONint(JSONArray array, int index, String key) {
		return element(array, index).optInt(key);
	}

	public static Long getJSONObjLong(JSONArray array, int index, String key) {
		// Boxed but never null: a missing value gives 0L.
		return element(array, index).optLong(key);
	}

	/** The array under key as a mutable list of strings. */
	public static ArrayList<String> getList(String json, String key) {
		JSONArray array = getArray(json, key);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Numbers and nested values become their text, and null elements become "".
			list.add(text(array.opt(i)));
		}
		return list;
	}

	private static JSONObject object(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			// Covers null, empty and non-object text such as a top-level array.
			return new JSONObject();
		}
	}

	private static JSONObject element(JSONArray array, int index) {
		JSONObject obj = array == null ? null : array.optJSONObject(index);
		// Covers a null array, an index out of range and an element that is not an object.
		return obj == null ? new JSONObject() : obj;
	}

	private static String text(Object value) {
		// Without the NULL check, a JSON null would come back as the text "null".
		return value == null || value == JSONObject.NULL ? "" : value.toString();
	}
}
