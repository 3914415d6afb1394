/*
 * Round-trip test over one XMessage for each message and content type pair. Each message is
 * serialized with toMessage and rebuilt by XMessage.instance. Its extra properties are also turned
 * into JSON and parsed into a fresh instance of the same type.
 */
package com.dalvinix.core.model.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;

import org.junit.Test;

/** Every message class survives the stanza body and the database's extra JSON. */
public class XMessageWireTest {

    @Test
    public void eachContentTypeComesBackAsItsClassWithItsContent() {
        Object[][] kinds = {
                {MessageType.CHAT, MessageContentType.TEXT}, {MessageType.GROUP_CHAT, MessageContentType.TEXT},
                {MessageType.GROUP_CHAT, MessageContentType.VOICE}, {MessageType.GROUP_CHAT, MessageContentType.IMAGE},
                {MessageType.GROUP_CHAT, MessageContentType.MAP}, {MessageType.GROUP_CHAT, MessageContentType.PROMPT},
                {MessageType.GROUP_CHAT, MessageContentType.PUSH}, {MessageType.CHAT, MessageContentType.INVITE},
                {MessageType.SYSTEM, MessageContentType.APPLY}, {MessageType.SYSTEM, MessageContentType.BISEVENT},
                {MessageType.SYSTEM, MessageContentType.OFFLINE}, {MessageType.SYSTEM, MessageContentType.UPGRADE},
                {MessageType.RECEIPT, MessageContentType.FORUM_READED_RECEIPT}};
        // One sender with uid 7 serves every message; a ChatUser is made from it each time.
        User user = new User();
        user.setUid("7");
        for (Object[] kind : kinds) {
            // instanceByType picks the class, and the received copy must be exactly that class,
            // not a base class.
            XMessage sent = XMessage.instanceByType((MessageType) kind[0], (MessageContentType) kind[1]);
            // The content differs per content type, so a mix-up between types would be caught.
            sent.setContent("content of " + kind[1]);
            sent.setFromUser(new ChatUser(user));
            sent.setSendTime(1700000000L);

            // Stanza path: type, content and send time must all survive it.
            XMessage received = XMessage.instance(sent.toMessage());
            assertSame(sent.getClass(), received.getClass());
            assertEquals(kind[0], received.getMessageType());
            assertEquals(sent.getContent(), received.getContent());
            assertEquals(1700000000L, received.getSendTime());

            XMessage stored = XMessage.instanceByType((MessageType) kind[0], (MessageContentType) kind[1]);
            // Database path: only the sender is checked, and it must come through the JSON extras.
            stored.parseProperty(Utils.json(sent.getExtraProperty()));
            assertEquals("7", stored.getFromUser().getUid());
        }
    }
}
