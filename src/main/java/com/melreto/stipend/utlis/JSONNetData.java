/*
 * Turns the server's list replies into adapter rows. Each parser reads one named array through the
 * lenient JSonObjectUtils readers and appends one row per element to the caller's list, so a paged
 * screen can keep adding to the same list. getPageCount reads the page total from the same reply.
 */
package com.melreto.stipend.utlis;

import com.melreto.stipend.adapters.PayListsSaG;
import com.melreto.stipend.adapters.StudentQ;

import org.json.JSONArray;

import java.util.List;

/**
 * Parses the list replies: queList rows (queTitle, status, queTime, queId) with pageCount, and
 * orderList rows (remark, payfee, orderNumber, payId).
 */
public class JSONNetData {

	/** Appends the queList rows of json to out. */
	public static List<StudentQ> parseFromJson(List<StudentQ> out, String json) {
		// A missing key or an unparsable reply gives an empty array, so nothing is added and out
		// comes back unchanged.
		JSONArray rows = JSonObjectUtils.getArray(json, "queList");
		for (int i = 0; i < rows.length(); i++) {
			// An element that is not an object still adds a row, with every field set to "".
			out.add(new StudentQ(JSonObjectUtils.getJSONObj(rows, i, "queTitle"),
					JSonObjectUtils.getJSONObj(rows, i, "status"),
					JSonObjectUtils.getJSONObj(rows, i, "queTime"),
					JSonObjectUtils.getJSONObj(rows, i, "queId")));
		}
		return out;
	}

	public static int getPageCount(String json) {
		// Gives 0 when the key is missing or the reply cannot be parsed.
		return JSonObjectUtils.getInteger(json, "pageCount");
	}

	/** Appends the orderList rows of json to out. */
	public static List<PayListsSaG> parseFromPays(List<PayListsSaG> out, String json) {
		JSONArray rows = JSonObjectUtils.getArray(json, "orderList");
		for (int i = 0; i < rows.length(); i++) {
			out.add(new PayListsSaG(JSonObjectUtils.getJSONObj(rows, i, "remark"),
					JSonObjectUtils.getJSONint(rows, i, "payfee"),
					JSonObjectUtils.getJSONObj(rows, i, "orderNumber"),
					JSonObjectUtils.getJSONObj(rows, i, "payId")));
		}
		return out;
	}
}
