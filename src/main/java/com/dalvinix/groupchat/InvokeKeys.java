/*
 * Groups shared string keys: intent extra names under IntentKeys and a broadcast action under
 * INTENT_ACTION. Sender and receiver must use the same constant.
 */
package com.dalvinix.groupchat;

/**
 * Shared names: intent extra keys, and the EventBus labels posted with a LabeledCount.
 */
public final class InvokeKeys {

    public static final class IntentKeys {
        public static final String EXTRA_KEY_COME_FROM_MAIN = "come_from_main";
        public static final String EXTRA_KEY_DOUBAN_EVENT = "douban_event";
    }

    public static final class INTENT_ACTION {
        public static final String DOUBAN_MESSAGE_ACTION = "android.intent.action.DOUBAN_MESSAGE_ACTION";
    }
}
