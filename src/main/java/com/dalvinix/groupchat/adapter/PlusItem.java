/*
 * Holds the drawable resource id and display title of one plus-grid entry, along with the adapter
 * that created it.
 */
package com.dalvinix.groupchat.adapter;

/**
 * 聊天中the plus grid adapter's convert item<br>
 */
public final class PlusItem {

	final PlusAdapter adapter;

	public PlusItem(PlusAdapter adapter) {
		this.adapter = adapter;
	}

	private int icon;
	private String title;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
