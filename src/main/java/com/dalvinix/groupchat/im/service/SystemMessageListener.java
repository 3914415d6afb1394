/*
 * Takes normal-type messages and forwards them exactly as MessageListener does; the two differ
 * only in the filter they are registered with and their log text.
 */
package com.dalvinix.groupchat.im.service;

import com.dalvinix.groupchat.util.Logger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

final class SystemMessageListener implements PacketListener {

    final IMCoreService service;

    SystemMessageListener(IMCoreService service) {
        this.service = service;
    }

    @Override
    public final void processPacket(Packet packet) {
        Logger.logDebug(IMCoreService.TAG, "receive system message");
        // The cast holds because the message-type filter in addListeners lets only Message packets
        // through.
        Message message = (Message) packet;
        this.service.messageManager.receiveMessage(message);
    }
}
