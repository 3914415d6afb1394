/*
 * Read-only city record: id and name have getters and no setters.
 */
package com.dalvinix.core.model.common;

/** A city as cityinfo returns it; id is the Douban location id. */
public class CityInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
