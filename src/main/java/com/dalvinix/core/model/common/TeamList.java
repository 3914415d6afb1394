/*
 * JSONData with untyped Object records, so the shape of each entry is left to the caller.
 */
package com.dalvinix.core.model.common;

public class TeamList extends JSONData<Object> {
}
