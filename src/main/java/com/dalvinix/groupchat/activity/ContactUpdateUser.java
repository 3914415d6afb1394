package com.dalvinix.groupchat.activity;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.async.ContactNetworkManager;
import com.dalvinix.groupchat.async.UserNetworkManager;

/**
 * After the phone book went up, reloads the signed-in user from the server, since the server
 * derives the friend relations from the uploaded numbers.
 */
class ContactUpdateUser implements ContactNetworkManager.OnSyncCompleteListener {

    @Override
    public void syncComplete() {
        UserNetworkManager.newInstance(null, 0, 0).processUserData(AppCache.instance().getCurUser().getUid());
    }
}
