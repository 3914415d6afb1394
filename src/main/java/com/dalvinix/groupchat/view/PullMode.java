/*
 * Pull modes of the list: BOTH enables the header and the footer, ONLY_HEADER and ONLY_FOOTER
 * enable one each, and NORMAL enables neither.
 */
package com.dalvinix.groupchat.view;

public enum PullMode {
	NORMAL(0), BOTH(1), ONLY_HEADER(2), ONLY_FOOTER(3);

	private int value;

	private PullMode(int value) {
		this.value = value;
	}

	boolean isHeaderEnabled() {
		return ((this == BOTH) || (this == ONLY_HEADER));
	}

	boolean isFooterEnabled() {
		return ((this == BOTH) || (this == ONLY_FOOTER));

	}
}
