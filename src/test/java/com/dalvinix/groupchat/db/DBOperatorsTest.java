/*
 * Checks the message and user tables directly, below the screens: counts and rows must survive a
 * rebuilt operator, and the read-marking calls must change only the messages they name. Before
 * each test a new user is registered and signed in. The tests then write through MessageDBOperator
 * and UserDBOperator and read back. Clearing the static mOperator field makes getInstance open
 * afresh, as a new process would.
 */
package com.dalvinix.groupchat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.SystemApplyMessage;
import com.dalvinix.core.model.im.SystemOfflineMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The message and user tables' rules that the screens rest on and that no screen run reaches
 * cheaply: what a new process loads, and which rows a read mark touches.
 */
@RunWith(RobolectricTestRunner.class)
public class DBOperatorsTest extends AppTestSupport {
    private static final String PWD = "secret1";

    @Before
    public void signedIn() {
        String phone = newPhone();
        registerUser(phone, PWD, "阿明");
        loginApp(phone, PWD);
    }

    @Test
    public void aNewProcessFindsTheUnreadCountOfEveryGroupAndEveryUserOfALongList() {
        // Three unread group messages: two in g1 and one in g2.
        MessageDBOperator.getInstance().saveMessage(groupMessage("g1"));
        MessageDBOperator.getInstance().saveMessage(groupMessage("g1"));
        MessageDBOperator.getInstance().saveMessage(groupMessage("g2"));
        List<User> users = new ArrayList<User>();
        // 600 users with uids 900000 to 900599; the last one, 900599, is looked up after the
        // reset.
        for (int i = 0; i < 600; i++) {
            users.add(Utils.parse("{\"uid\":\"" + (900000 + i) + "\",\"mtime\":\"1\"}", User.class));
        }
        UserDBOperator.getInstance().insertUsers(users, 0);

        // With both singletons cleared, getInstance builds new operators that must read the counts
        // and users from storage.
        ReflectionHelpers.setStaticField(MessageDBOperator.class, "mOperator", null);
        ReflectionHelpers.setStaticField(UserDBOperator.class, "mOperator", null);
        assertEquals(2, MessageDBOperator.getInstance().getHisMessageInfo("g1").getUnreadCount());
        assertEquals(1, MessageDBOperator.getInstance().getHisMessageInfo("g2").getUnreadCount());
        assertNotNull(UserDBOperator.getInstance().getUserById("900599"));
    }

    @Test
    public void readMarksTouchOnlyTheMessagesMeant() {
        MessageDBOperator db = MessageDBOperator.getInstance();
        db.saveMessage(groupMessage("g1"));
        // An apply message for group g2 from uid 7, saved as already read.
        SystemApplyMessage apply = Utils.parse("{\"chatGroup\":{\"id\":\"g2\"},\"fromUser\":{\"uid\":\"7\"},"
                + "\"toUser\":{},\"simpleUser\":{\"uid\":\"7\"}}", SystemApplyMessage.class);
        db.saveMessage(message(apply, MessageStatus.READ));
        // An unread offline notice that belongs to no group.
        db.saveMessage(message(new SystemOfflineMessage(), MessageStatus.UNREAD));

        // Every apply of g2 is read already: the group's chat stays unread.
        db.readApplyMsgByGroupId("g2");
        assertEquals(1, db.getUnReadChatMsgCountByChatWith("g1", MessageType.GROUP_CHAT).intValue());
        assertEquals(1, db.getUnReadHisMessageInfo(MessageType.GROUP_CHAT).size());
        // A voice message that is no longer stored.
        assertFalse(db.updateVoiceMsgStatusByMsgId("999999", true));

        // Ignoring all: the chats are read, the offline notice is not.
        db.neglectAllMsg();
        assertEquals(0, db.getUnReadChatMsgCountByChatWith("g1", MessageType.GROUP_CHAT).intValue());
        assertEquals(1, db.getUnReadMsgCountByType(MessageContentType.OFFLINE).intValue());
    }

    private static XMessage groupMessage(String groupId) {
        // An unread text chat message to the given group, with an empty recipient.
        ChatMessage m = ChatMessage.instance(MessageType.GROUP_CHAT, MessageContentType.TEXT);
        m.setChatGroup(Utils.parse("{\"id\":\"" + groupId + "\"}", ChatGroup.class));
        return message(m, MessageStatus.UNREAD);
    }

    private static XMessage message(XMessage m, MessageStatus status) {
        // Fills the fields a save needs: an empty recipient, a text, the send time in Unix seconds
        // and the given status.
        m.setToUser(new ChatUser());
        m.setContent("你好");
        m.setSendTime(System.currentTimeMillis() / 1000);
        m.setMessageStatus(status);
        return m;
    }
}
