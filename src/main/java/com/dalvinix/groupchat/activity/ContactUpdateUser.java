/*
 * Callback run when the contact upload finishes, working directly on MainActivity's
 * package-visible fields. It sets isSyncContact and loads friends at once only when mIsMapInit
 * shows the map is ready; otherwise it only sets the flag.
 */
package com.dalvinix.groupchat.activity;

import android.provider.ContactsContract;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.async.ContactNetworkManager;
import com.dalvinix.groupchat.async.UserNetworkManager;

/**
 * After the phone book went up, reloads the signed-in user from the server, since the server
 * derives the friend relations from the uploaded numbers, and lets the home map load the friends.
 */
class ContactUpdateUser implements ContactNetworkManager.OnSyncCompleteListener {
    final MainActivity main;

    ContactUpdateUser(MainActivity main) {
        this.main = main;
    }

    @Override
    public void syncComplete() {
        // The upload is over: phone-book edits are watched again (a change upload stopped watching).
        main.getContentResolver().unregisterContentObserver(main.mContactContentObserver);
        main.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false,
                main.mContactContentObserver);
        // Requires a signed-in user, because getCurUser() is dereferenced without a check.
        UserNetworkManager.newInstance(null, 0, 0).processUserData(AppCache.instance().getCurUser().getUid());
        main.isSyncContact = true;
        if (main.mIsMapInit) {
            main.updateFriend();
        }
    }
}
