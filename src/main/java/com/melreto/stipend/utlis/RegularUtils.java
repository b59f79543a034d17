/*
 * Validates form fields with whole-string regular expressions. Each helper delegates to matches,
 * so null input is always false; checkSQL differs in that it reports a match anywhere in the text.
 * getDatetime formats stored epoch times for display.
 */
package com.melreto.stipend.utlis;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks used by the forms (null never passes), and the date format of the question screens.
 */
public class RegularUtils {

	/**
	 * Word boundaries keep longer words such as selected from matching. A lone apostrophe or
	 * semicolon anywhere still matches, so any text containing one is refused.
	 */
	private static final Pattern SQL = Pattern.compile(
			"\\b(select|insert|delete|update|drop|union|truncate|exec)\\b|'|;|--|\\bor\\s+1\\s*=\\s*1",
			Pattern.CASE_INSENSITIVE);

	/** 4-16 letters, digits or underscores. */
	public static boolean checkUserName(String s) {
		return matches(s, "^[A-Za-z0-9_]{4,16}$");
	}

	/** 6-16 letters or digits. */
	public static boolean checkPassword(String s) {
		return matches(s, "^[A-Za-z0-9]{6,16}$");
	}

	/** 2-10 Chinese characters, inner · allowed. */
	public static boolean checkChinesename(String s) {
		// The first and last characters must be in the CJK range, so · can only appear inside. One
		// plus 0 to 8 plus one gives 2 to 10 characters.
		return matches(s, "^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,8}[\\u4e00-\\u9fa5]$");
	}

	public static boolean checkEmail(String s) {
		// The part after @ needs at least one dot-separated label after the first.
		return matches(s, "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 11 digits starting with 1. */
	public static boolean checkMobile(String s) {
		return matches(s, "^1\\d{10}$");
	}

	/** True when the text contains SQL keywords or ' ; -- (the input is rejected). */
	public static boolean checkSQL(String s) {
		return s != null && SQL.matcher(s).find();
	}

	/** 15 digits, or 17 digits and a digit or X. */
	public static boolean checkIdCard(String s) {
		return matches(s, "^(\\d{15}|\\d{17}[\\dXx])$");
	}

	/** A non-negative integer. */
	public static boolean checkInt(String s) {
		// Leading zeros pass and no sign is allowed, e.g. 007 passes and -1 fails.
		return matches(s, "^\\d+$");
	}

	/** 4-16 characters. */
	public static boolean checkNickName(String s) {
		// Counts UTF-16 units, so any characters count, spaces included.
		return s != null && s.length() >= 4 && s.length() <= 16;
	}

	/** 5-11 digits, not starting with 0. */
	public static boolean checkQQ(String s) {
		return matches(s, "^[1-9]\\d{4,10}$");
	}

	/** Epoch milliseconds as "yyyy-MM-dd HH:mm". */
	public static String getDatetime(Long millis) {
		// Makes a new formatter per call because SimpleDateFormat keeps state and is not
		// thread-safe. The device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	private static boolean matches(String s, String regex) {
		// String.matches needs the whole string to match, so the ^ and $ anchors change nothing.
		// The pattern is compiled on every call.
		return s != null && s.matches(regex);
	}
}
