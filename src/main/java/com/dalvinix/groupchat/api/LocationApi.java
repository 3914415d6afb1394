/*
 * Location-related calls. Two GETs through BaseApi.getRequest use caller-built parameters: one
 * looks up nearby users, the other looks up city info. A POST switches the current user's "anti"
 * flag.
 */
package com.dalvinix.groupchat.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfoList;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.groupchat.tool.ToolHelper;

public final class LocationApi extends BaseApi {
    private static LocationApi instance = null;
    
    private LocationApi() {
    }
    
    public static LocationApi getInstance() {
        if (instance == null) {
            instance = new LocationApi();
        }
        return instance;
    }
    
    public static void getGpsUsers(RequestMap params, RequestListener requestListener) {
        // Apart from "mid" and "appid", every parameter comes from the caller's map.
        getRequest(ToolHelper.getIndexUrl(Api.gpsusers), params, requestListener, UserList.class);
    }
    
    public static void getCityInfo(RequestMap params, RequestListener requestListener) {
        // params is written to before the request, so it must not be null here; "idType" is set to
        // "douban" in the caller's own map.
        params.put("idType", "douban");
        getRequest(ToolHelper.getIndexUrl(Api.cityinfo), params, requestListener,
                CityInfoList.class);
    }

    /** Turns the signed-in user's mask ("anti") on or off; the reply carries the updated user. */
    public static void updateAntiStatus(boolean anti, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        // The boolean is sent as the string "1" or "0".
        params.put("anti", anti ? "1" : "0");
        postRequest(ToolHelper.getIndexUrl("updateAntiStatus"), true, params, requestListener, UserList.class);
    }
}
