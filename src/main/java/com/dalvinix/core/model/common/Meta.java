/*
 * Holds one message string; the no-argument constructor leaves msg null.
 */
package com.dalvinix.core.model.common;

/** The error part of a failed reply. */
public class Meta {
    private String msg;

    public Meta() {
    }

    public Meta(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
