/*
 * Holds a fixed label with a count that starts at zero and changes only through setCount.
 */
package com.dalvinix.groupchat.model;

public final class LabeledCount {
	private int count;
	private String label;
	
	public LabeledCount(String label) {
		this.label = label;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLabel() {
		return label;
	}
}
