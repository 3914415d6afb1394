/*
 * Only events has a getter; count, start and total are kept without one, and AParserCallback
 * passes events straight on.
 */
package com.dalvinix.groupchat.model.douban;

import java.util.List;

/**
 * A page of the Douban event list: {"count", "start", "total", "events": [...]}.
 */
public class DoubanEventList {
    private int count;
    private int start;
    private int total;
    private List<DoubanEvent> events;

    public List<DoubanEvent> getEvents() {
        return events;
    }
}
