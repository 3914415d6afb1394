/*
 * Turns Handler messages whose what field matches one of the AppCache WHAT_ codes into EventBus
 * events. Each matching code selects a fixed action string, which is wrapped in a LabeledCount,
 * posted to the default bus and then logged under the AppCache tag. The no-argument Handler
 * constructor binds the handler to the Looper of the thread that creates it, so messages are
 * handled on that thread.
 */
package com.dalvinix.groupchat;

import android.os.Handler;
import android.os.Message;

import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.util.Logger;

import de.greenrobot.event.EventBus;

final class MessageActionHandler extends Handler {
    final AppCache cache;

    MessageActionHandler(final AppCache cache) {
        super();
        this.cache = cache;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);

        String action = null;
        // Only the AppCache WHAT_ codes (0 to 8) map to an action. Any other value leaves action
        // null, and nothing is posted.
        switch (msg.what) {
            case AppCache.WHAT_UPDATE_MESSAGE: action = "android.intent.action.MESSAGE_UPDATE_ACTION"; break;
            case AppCache.WHAT_UPDATE_CHAT_FORUM_RELATION: action = "android.intent.action.CHAT_FORUM_RELATION_UPDATE_ACTION"; break;
            case AppCache.WHAT_UPDATE_APPLY_FORUM_RELATION: action = "android.intent.action.APPLY_FORUM_RELATION_UPDATE_ACTION"; break;
            case AppCache.WHAT_NEW_APPLY_MESSAGE: action = "android.intent.action.APPLY_MESSAGE_NEW_ACTION"; break;
            case AppCache.WHAT_UPDATE_APPLY_MESSAGE: action = "android.intent.action.APPLY_MESSAGE_UPDATE_ACTION"; break;
            case AppCache.WHAT_UPDATE_INVITE_MESSAGE: action = "android.intent.action.INVITE_MESSAGE_UPDATE_ACTION"; break;
            case AppCache.WHAT_UPDATE_BISEVENT_MESSAGE: action = "android.intent.action.BISEVENT_MESSAGE_UPDATE_ACTION"; break;
            case AppCache.WHAT_RECEIVE_FORUM_RECEIPT_MESSAGE: action = "android.intent.action.FORUM_RECEIPT_MESSAGE_RECEIVE_ACTION"; break;
            case AppCache.WHAT_DEL_BISEVENT_MESSAGE: action = "android.intent.action.BISEVENT_MESSAGE_DEL_ACTION"; break;
        }

        // Subscribers get a LabeledCount that carries the action string. For example,
        // WHAT_UPDATE_MESSAGE posts one labelled android.intent.action.MESSAGE_UPDATE_ACTION, and
        // the debug log line is written after the post.
        if(action != null) {
            EventBus.getDefault().post(new LabeledCount(action));
            Logger.logDebug(AppCache.TAG, "handleMessage action = "+action);
        }
    }
}
