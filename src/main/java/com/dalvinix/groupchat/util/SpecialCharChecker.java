/*
 * Reports whether a string contains any character from a fixed list of ASCII and full-width
 * punctuation, newline and tab.
 */
package com.dalvinix.groupchat.util;

public final class SpecialCharChecker {

	/**
	 * 检查字符串中是否包含特殊符号
	 * 
	 * @param source
	 *            待验证的字符串
	 * @return true表示包含特殊字符 ，false表示不存在特殊字符
	 */
	public static boolean containsSpecialChar(String source) {
		String[] scArr = new String[] { "~", "!", "#", "$", "%", "^", "&",
				"*", "(", ")", "_", "+", "=", "-", "{", "+", "}", "}", "[",
				"]", ":", ";", "'", "|", "\\", "\"", "`", "<", ">", "/", "?",
				",", "；", "‘", "”", "“", "”", "，", "。", "《", "》", "【", "】", "￥",
				"？", "！", "：", "、",
				"\n", "\t", };

		// Stops at the first hit: "a_b" returns true through "_", while "abc 123" returns false
		// because spaces, letters and digits are not listed. An empty source returns false and a
		// null one throws NullPointerException.
		for (String specialChar : scArr) {
			if (source.indexOf(specialChar) >= 0)
				return true;
		}

		return false;
	}

}
