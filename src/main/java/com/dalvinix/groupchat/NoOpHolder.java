/*
 * Declares an empty final class with no members.
 */
package com.dalvinix.groupchat;

public final class NoOpHolder {
}
