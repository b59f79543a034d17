/*
 * Wraps one private SharedPreferences file. Every getter and setter opens it through sp, and each
 * write is a separate commit of a single key.
 */
package com.melreto.stipend.utlis;

import android.content.Context;
import android.content.SharedPreferences;

import com.melreto.stipend.codes.CodeContent;

/**
 * Reads and writes the app's stored values in the CodeContent.SP_ZHUXUE preferences file.
 */
public class SharePreferenceUtils {

	private static SharedPreferences sp(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(CodeContent.SP_ZHUXUE, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its success result is dropped.
		sp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static void removeNode(Context context, String key) {
		// Removing a key that is absent does nothing, and later getters then return their default.
		sp(context).edit().remove(key).commit();
	}
}
