/*
 * Takes chat-type messages, as filtered in IMCoreService.addListeners, and hands each one to the
 * service's MessageManager.
 */
package com.dalvinix.groupchat.im.service;

import com.dalvinix.groupchat.util.Logger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

final class MessageListener implements PacketListener {

    final IMCoreService service;

    MessageListener(IMCoreService service) {
        this.service = service;
    }

    @Override
    public final void processPacket(Packet packet) {
        Logger.logDebug(IMCoreService.TAG, "receive message");
        // The cast holds because the message-type filter lets only Message packets through.
        Message message = (Message) packet;
        this.service.messageManager.receiveMessage(message);
    }
}
