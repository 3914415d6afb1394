/*
 * A lazily created, stateless singleton; sendMessage adds nothing of its own, so every sending
 * rule lives in MessageManager.
 */
package com.dalvinix.groupchat.im.manager;

import com.dalvinix.core.model.im.ChatMessage;

/**
 * The chat screens' send entry; sending goes through MessageManager.send.
 */
public final class IMCore {
    private static IMCore instance;

    public static synchronized IMCore getInstance() {
        if (instance == null) {
            instance = new IMCore();
        }
        return instance;
    }

    public void sendMessage(ChatMessage message) {
        MessageManager.getInstance().send(message);
    }
}
