/*
 * Holds two strings and orders pairs by the second string alone.
 */
package com.dalvinix.groupchat.model;

public final class StringPair implements Comparable {
	private String first;
	private String second;
	
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
	
	public String getFirst() {
		return first;
	}
	
	public String getSecond() {
		return second;
	}
	
	@Override
	public int compareTo(Object another) {
		StringPair that = (StringPair) another;
		// Only second is compared, so pairs with different first values can order as equal; a null
		// second throws here.
		return this.second.compareTo(that.second);
	}
	
	@Override
	public boolean equals(Object another) {
		if (another == null || !(another instanceof StringPair)) {
			return false;
		} else {
			StringPair that = (StringPair) another;
			// Both fields must be non-null and equal, so a pair with any null field equals no
			// pair, itself included.
			return ((this.second != null && this.second.equals(that.second))
					&& (this.first != null && this.first.equals(that.first)));
		}
	}
	
	@Override
	public int hashCode() {
		// Sums the two hashes, so ("a","b") and ("b","a") collide; both fields must be non-null.
		return this.first.hashCode() + this.second.hashCode();
	}
}
