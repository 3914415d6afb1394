/*
 * Builds an XMPP-style address from a uid and tests whether a value counts as empty.
 */
package com.dalvinix.groupchat.util;

import com.dalvinix.core.utils.Constant;

public final class JidUtils {
	public static String buildJid(String uid) {

		if (isEmptyValue("chat.example")
				|| isEmptyValue("chat.example"))
			return null;
		return uid + "@" + "chat.example" + "/" + Constant.XMPP_RESOURCE_APP_CHAT;
	}

	/**
	 * True for null, blank, "null", "undefined" or the "please select"
	 * placeholder text.
	 */
	public static boolean isEmptyValue(Object value) {
		// Each test uses the trimmed toString(), so "  NULL " counts as empty while "0" does not.
		return value == null || "".equals(value.toString().trim())
				|| "null".equalsIgnoreCase(value.toString().trim())
				|| "undefined".equalsIgnoreCase(value.toString().trim())
				|| "请选择...".equals(value.toString().trim());
	}

}
