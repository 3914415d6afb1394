/*
 * Only one range exists; the lowercase constant name doubles as the wire value.
 */
package com.dalvinix.groupchat.model.douban;

/**
 * Time range of a Douban event list. The constant name is sent as is ("day_type=week").
 */
public enum DayType {
    week
}
