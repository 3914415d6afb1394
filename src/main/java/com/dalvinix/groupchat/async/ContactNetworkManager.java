/*
 * Syncs the phone book in two phases. doInBackground rebuilds the local contact data off the main
 * thread while AppCache.CONTACT_INITIALIZING is set. onPostExecute then clears the flag, reads the
 * added and deleted number strings, and sends them through PhonebookApi. When the server replies
 * with success, ContactDBOperator saves the numbers and the listener is told the sync is complete;
 * if there is nothing to send, it is told at once.
 */
package com.dalvinix.groupchat.async;

import android.os.AsyncTask;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.api.PhonebookApi;
import com.dalvinix.groupchat.db.ContactDBOperator;
import com.dalvinix.groupchat.util.ToastUtils;

public class ContactNetworkManager extends AsyncTask<String, Void, String> {
    
    OnSyncCompleteListener mSyncCompleteListener;
    
    public ContactNetworkManager(OnSyncCompleteListener syncCompleteListener) {
        mSyncCompleteListener = syncCompleteListener;
    }
    
    public static ContactNetworkManager newInstance(OnSyncCompleteListener syncCompleteListener) {
        return new ContactNetworkManager(syncCompleteListener);
    }
    
    /**
     * Shared by both upload paths. On error only a toast is shown and the completion listener is
     * not called.
     */
    private RequestListener mRequestListener = new RequestListener() {
        
        @Override
        public void onSuccess(Object json, String tag, int id, Class<?> clazz) {
            // Numbers are saved locally only after the request succeeds.
            ContactDBOperator.getInstance().saveNumbers();
            if (mSyncCompleteListener != null)
                mSyncCompleteListener.syncComplete();
        }
        
        @Override
        public void onRequest() {
        }
        
        @Override
        public void onError(String message, String info, int id) {
            ToastUtils.showShortToast(message);
        }
    };
    
    /**获取通信录列表*/
    @Override
    protected String doInBackground(String... params) {
        AppCache.CONTACT_INITIALIZING = true;
        ContactDBOperator.getInstance().initContacts(true);
        return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        AppCache.CONTACT_INITIALIZING = false;
        String addString = ContactDBOperator.getInstance().getAddNumberString();
        String delString = ContactDBOperator.getInstance().getDelNumberString();
        // An empty cached contact set takes the full-upload path with addString alone. Otherwise a
        // request goes out only if either difference string is non-empty.
        if (AppCache.instance().getContactSet().size() == 0) {
            PhonebookApi.getInstance().uploadNumbers(addString, mRequestListener);
        } else if (addString.length() > 0 || delString.length() > 0) {
            PhonebookApi.getInstance().updateNumbers(addString, delString, mRequestListener);
        } else {
            if (mSyncCompleteListener != null)
                mSyncCompleteListener.syncComplete();
        }
    }
    
    public void processContactData() {
        // An AsyncTask can be executed only once, so each sync needs a fresh object from
        // newInstance.
        execute();
    }
    
    public interface OnSyncCompleteListener {
        public void syncComplete();
    }
}
