/*
 * Sends the phone contacts to the server through BaseApi.postRequest with the uid attached,
 * expecting a JSONData status. Either the full list or only the added and deleted numbers is sent,
 * and ContactNetworkManager decides which.
 */
package com.dalvinix.groupchat.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Api;
import com.dalvinix.groupchat.tool.ToolHelper;

public final class PhonebookApi extends BaseApi {
    private static PhonebookApi instance = null;
    
    public static PhonebookApi getInstance() {
        if (instance == null) {
            instance = new PhonebookApi();
        }
        return instance;
    }
    
    public static void uploadNumbers(String numbers, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("numbers", numbers);
        postRequest(ToolHelper.getIndexUrl(Api.phonebook), true, params, requestListener,
                JSONData.class);
    }
    
    /**
     * add and del are the strings ContactDBOperator builds, and either may be empty when only the
     * other side changed.
     */
    public static void updateNumbers(String add, String del, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("add", add);
        params.put("del", del);
        postRequest(ToolHelper.getIndexUrl(Api.updatePhonebook), true, params, requestListener,
                JSONData.class);
    }
    
}
