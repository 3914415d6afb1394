/*
 * Builds GET requests to the Douban event service, one for a single event and one for a page of
 * events, with replies parsed into DoubanEvent and DoubanEventList. These calls go straight to
 * RequestManager rather than through BaseApi, so no "mid", "appid" or User-Agent header is added.
 */
package com.dalvinix.groupchat.api;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.dalvinix.groupchat.model.douban.DayType;
import com.dalvinix.groupchat.model.douban.DoubanEvent;
import com.dalvinix.groupchat.model.douban.DoubanEventCategory;
import com.dalvinix.groupchat.model.douban.DoubanEventList;

public final class DoubanApi extends BaseApi {
    private static DoubanApi instance = null;
    
    /**
     * Lazily creates the shared instance on the first call. The request methods are static, so
     * they work without it.
     */
    public static DoubanApi getInstance() {
        if (instance == null) {
            instance = new DoubanApi();
        }
        return instance;
    }
    
    public static void getEvent(String eventId, RequestListener requestListener) {
        String url = "https://api.douban.com/v2/event/" + eventId + "?apikey=YOUR_DOUBAN_API_KEY";
        RequestManager.getInstance().get(url, requestListener, null, 0, DoubanEvent.class);
    }
    
    public static void listEvents(String city, DayType dayType, DoubanEventCategory category,
            int startIndex, RequestListener requestListener) {
        StringBuffer url = new StringBuffer();
        url.append("https://api.douban.com/v2/event/list?");
        // Values are appended without URL encoding, so city and the other values must already be
        // valid inside a query string.
        url.append("loc=" + city);
        url.append("&day_type=" + dayType.name());
        url.append("&type=" + category.getUsValues());
        url.append("&start=" + String.valueOf(startIndex));
        // Pages hold 15 events, and startIndex is the offset of the first one, e.g. 30 for the
        // third page.
        url.append("&count=" + String.valueOf(15));
        url.append("&apikey=YOUR_DOUBAN_API_KEY");
        RequestManager.getInstance().get(url.toString(), requestListener, null, 0,
                DoubanEventList.class);
    }
    
}
