/*
 * A wish known only by its id, which has a getter and no setter.
 */
package com.dalvinix.core.model.common;

public class Wish {
    private String id;

    public String getId() {
        return id;
    }
}
