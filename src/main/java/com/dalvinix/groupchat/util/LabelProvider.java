/*
 * Base type whose subclasses supply a single text label through getLabel.
 */
package com.dalvinix.groupchat.util;

public abstract class LabelProvider {

	public abstract String getLabel();
}
