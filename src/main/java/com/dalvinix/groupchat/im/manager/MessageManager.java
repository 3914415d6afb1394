/*
 * Routes chat messages in both directions through one lazily created singleton bound to the
 * application context. For outgoing messages, send and resend stamp the sender, time and SENDING
 * status, store the message, and then send it. Text goes straight over XMPP; file messages are
 * uploaded first and FileUploadCallback completes the send. For incoming messages, receiveMessage
 * filters packets and sends messages whose forum is not cached, or membership prompts, to
 * ForumNetworkManager first. Other incoming messages go straight to dowithMessage, which marks
 * them read or unread, stores them and refreshes the open chat or notifies. It also updates forum
 * relations in the cache and database.
 */
package com.dalvinix.groupchat.im.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.im.ChatFileMessage;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatInviteMessage;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.ChatPushMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.ReceiptMessage;
import com.dalvinix.core.model.im.SystemApplyMessage;
import com.dalvinix.core.model.im.SystemBisEventMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.activity.BaseActivity;
import com.dalvinix.groupchat.activity.GroupChatActivity;
import com.dalvinix.groupchat.api.FileApi;
import com.dalvinix.groupchat.async.ForumNetworkManager;
import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.util.JidUtils;
import com.dalvinix.groupchat.util.Logger;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class MessageManager {
    /**
     * Created on the first getInstance call and reused afterwards; the constructor always receives
     * the SysApplication instance as its context.
     */
    private static MessageManager mMessageManager = null;
    private Context mContext;
    private static final String TAG = "MessageManager";

    private MessageManager(Context context) {
        mContext = context;
    }

    public static MessageManager getInstance() {
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(SysApplication.getInstance());
        }
        return mMessageManager;
    }

    /**
     * True only when the top activity is a visible BaseActivity that is a GroupChatActivity
     * showing the same forum id as a GROUP_CHAT message; every other message type yields false.
     */
    private boolean isActivityVisble(XMessage message) {
        Activity topActivity = SysApplication.getInstance().getTopActivity();
        if (topActivity == null || !(topActivity instanceof BaseActivity) || !((BaseActivity) topActivity).isVisible()) {
            return false;
        }
        switch (message.getMessageType()) {
            case GROUP_CHAT:
                if (topActivity instanceof GroupChatActivity && ((GroupChatActivity) topActivity).getForumId().equals(((ChatMessage) message).getChatGroup().getId())) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /***
     * 判读消息是否提醒
     *
     * @param message
     * @return true to notify, false otherwise
     */
    private boolean isMessageNotify(XMessage message) {
        // Group chat messages notify only if the forum is cached, has settings and has messages
        // switched on. Apply messages need isApplyOn on the forum they name. All other messages
        // defer to their content type's isNeedNotify.
        boolean reuslt = true;

        if (message.getMessageType() == MessageType.GROUP_CHAT) {
            Forum forum = AppCache.instance().getForumById(((ChatMessage) message).getChatGroup().getId());
            if (forum == null || forum.getSetting() == null || !forum.getSetting().isMessageOn()) {
                reuslt = false;
            } else {
                reuslt = true;
            }
        } else if (message.getMessageContentType() == MessageContentType.APPLY) {
            Forum forum = AppCache.instance().getForumById(((SystemApplyMessage) message).getChatGroup().getId());
            if (forum == null || forum.getSetting() == null || !forum.getSetting().isApplyOn()) {
                reuslt = false;
            } else {
                reuslt = true;
            }
        } else {
            reuslt = message.getMessageContentType().isNeedNotify();
        }

        return reuslt;
    }

    /**
     * File messages are not saved here; VoiceDownloadTask saves them after its background step and
     * notifies only when the chat was not visible.
     */
    private void reciveFileMessage(ChatFileMessage message, boolean isActivityVisible) {
        Logger.logDebug(TAG, "reciveFileMessage");
        new VoiceDownloadTask(this, isActivityVisible).execute(message);
    }

    /**
     * The forum id is passed only for group chats and stays null otherwise. The call returns at
     * once, and FileUploadCallback later sets and persists the final status.
     */
    private void sendFileMessage(ChatFileMessage message) {
        Logger.logDebug(TAG, "sendFileMessage");
        String forumid = null;
        if (message.getMessageType() == MessageType.GROUP_CHAT) {
            ChatGroup group = message.getChatGroup();
            forumid = group.getId();
        }
        FileApi.uploadFile(message.getLocalPath(), forumid, new FileUploadCallback(this, message));
    }

    /**
     * The content is the remind string when type is exactly "remind_invite" and the invite string
     * otherwise, so type must not be null. msgId is stored as the message time and userId through
     * setIsManager, and the message then goes through send.
     */
    public static void sendInviteMessage(Context context, ChatUser toUser, ChatGroup chatGroup, String type, String msgId, String userId) {
        ChatInviteMessage mChatMessage = new ChatInviteMessage(MessageType.CHAT);
        mChatMessage.setChatGroup(chatGroup);
        mChatMessage.setToUser(toUser);
        mChatMessage.setMessageStatus(MessageStatus.READ);
        mChatMessage.setContent(type.equals("remind_invite") ? context.getResources().getString(R.string.message_type_remind) : context.getResources().getString(R.string.message_type_invite));
        mChatMessage.setTime(msgId);
        mChatMessage.setType(type);
        mChatMessage.setIsManager(userId);
        getInstance().send(mChatMessage);
    }

    /**
     * Sends on the calling thread. A failed authentication check throws into the catch so the
     * message ends SEND_FAILED, and the final status is persisted in both outcomes.
     */
    private void sendTextMessage(ChatMessage message) {
        XMPPConnection mConnection = null;
        try {
            mConnection = XmppConnectionManager.getInstance().getConnection();
            if (!mConnection.isAuthenticated()) {
                throw (new Exception("XMPPConnection is not Authenticated"));
            }
            ChatManager mChatManager = mConnection.getChatManager();
            Chat chat = mChatManager.createChat(JidUtils.buildJid(message.getToUser().getUid()), null);
            Message msg = message.toMessage();
            chat.sendMessage(msg);
            message.setSendStatus(MessageSendStatus.SEND_SUCCESSFUL);
        } catch (Exception e) {
            message.setSendStatus(MessageSendStatus.SEND_FAILED);
            Logger.logError(TAG, "sendTextMessage Exception = " + e.getMessage());
        }
        MessageDBOperator.getInstance().updateMessage(message);
    }

    /**
     * Expects the forum to be in AppCache, since its id is read before any null check.
     * receiveMessage first sends messages for uncached forums to ForumNetworkManager. A join
     * prompt sent by the current user plays the join sound, and a delete prompt flags the forum
     * deleted and saves it.
     */
    private void updateCacheByMessage(XMessage message) {
        if (message.getMessageType() == MessageType.GROUP_CHAT) {
            ChatGroup group = ((ChatMessage) message).getChatGroup();
            Forum forum = AppCache.instance().getForumById(group.getId());
            ForumDBOperator.getInstance().deleteApplyRelation(forum.getId(), false);
            ForumDBOperator.getInstance().insertChatRelation(forum, true);
            if (message instanceof ChatPromptMessage) {
                ChatPromptMessage prompMessage = (ChatPromptMessage) message;
                if (prompMessage.getPromptType() == MessagePromptType.JOIN_FORUM && AppCache.instance().getCurUser().getUid().equals(message.getFromUser().getUid())) {
                    SoundEffectPlayer.getInstance(mContext).play(mContext, R.raw.join_forum);
                } else if (prompMessage.getPromptType() == MessagePromptType.DELETE_FORUM && forum != null) {
                    forum.setDel(true);
                    ForumDBOperator.getInstance().updateForumToDB(forum);
                }
            }
        }
    }

    public void dowithMessage(XMessage message) {
        boolean isActivityVisble = isActivityVisble(message);
        // A message is READ when its group chat is on screen or its content type reads
        // automatically, and UNREAD otherwise.
        boolean isAutoRead = message.getMessageContentType().isAntoRead();
        if (isActivityVisble || isAutoRead) {
            message.setMessageStatus(MessageStatus.READ);
        } else {
            message.setMessageStatus(MessageStatus.UNREAD);
        }

        // Incoming messages are addressed to a copy of the current user, and chat messages are
        // marked SEND_SUCCESSFUL since they already arrived.
        ChatUser curUser = new ChatUser(AppCache.instance().getCurUser());
        message.setToUser(curUser);
        if (message instanceof ChatMessage) {
            ((ChatMessage) message).setSendStatus(MessageSendStatus.SEND_SUCCESSFUL);
        }

        MessageContentType messageContentType = message.getMessageContentType();
        if (messageContentType.isFileMessage()) {
            reciveFileMessage((ChatFileMessage) message, isActivityVisble);
        } else {
            XMessage savedMessage = MessageDBOperator.getInstance().saveMessage(message);
            // A null result from saveMessage skips both the screen refresh and the notification.
            if (savedMessage != null) {

                if (isActivityVisble) {
                    // The open chat follows join, quit and dissolve prompts (they arrive here on the
                    // main thread, after the forum was fetched).
                    ((GroupChatActivity) SysApplication.getInstance().getTopActivity()).updateState(message);
                    // The vibration pattern waits 300 ms, vibrates 100 ms, pauses 300 ms, vibrates
                    // 100 ms, and -1 stops it from repeating.
                    EventBus.getDefault().post(new LabeledCount("android.intent.action.NEW_MESSAGE"));
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(new long[]{300, 100, 300, 100}, -1);
                } else if (isMessageNotify(message)) {
                    ChatNotificationManager.getInstance().notifyMessage(savedMessage);
                }
            }

        }

        // Runs for every handled message, including file messages whose save in VoiceDownloadTask
        // may still be pending.
        updateCacheByMessage(message);
    }

    public void receiveMessage(Message m) {
        // Packets with no body or with the literal text "null" as body are dropped before parsing.
        if (m == null || m.getBody() == null || m.getBody().equals("null")) {
            return;
        }

        Logger.logDebug(TAG, "receiveMessage message");

        XMessage message = XMessage.instance(m);
        if (message == null) {
            Logger.logError(TAG, " receiveMessage : message is null");
            return;
        }

        // Push messages without a push type are discarded.
        if (message.getMessageContentType() == MessageContentType.PUSH && ((ChatPushMessage) message).getPushType() == null) {
            return;
        }

        boolean isShouldRefresh = false;
        String forumId = null;

        if (message.getMessageContentType() == MessageContentType.BISEVENT) {
            // Business events whose send time ServerClock rejects are dropped; valid ones carry
            // their forum id forward.
            if (!ServerClock.isValidTime(message.getSendTime())) {
                return;
            }
            forumId = ((SystemBisEventMessage) message).getForum().getId();
        }

        if (message.getMessageContentType() == MessageContentType.APPLY) {
            String id = ((SystemApplyMessage) message).getChatGroup().getId();
            if (AppCache.instance().getForumById(id) == null) {
                forumId = id;
            }
        }

        String curUserId = AppCache.instance().getCurUser().getUid();
        if (message.getMessageType() == MessageType.GROUP_CHAT) {
            String id = ((ChatMessage) message).getChatGroup().getId();
            if (AppCache.instance().getForumById(id) == null) {
                forumId = id;
            }
        }

        // Prompt messages always set forumId to their group; join, quit and delete prompts also
        // force a forum refresh even when the forum is cached.
        if (message instanceof ChatPromptMessage) {
            ChatPromptMessage systemMessage = (ChatPromptMessage) message;
            if (systemMessage.getPromptType() == MessagePromptType.JOIN_FORUM) {
                isShouldRefresh = true;
            } else if (systemMessage.getPromptType() == MessagePromptType.QUIT_FORUM) {
                isShouldRefresh = true;
            } else if (systemMessage.getPromptType() == MessagePromptType.DELETE_FORUM) {
                isShouldRefresh = true;
            }
            forumId = systemMessage.getChatGroup().getId();
        }

        // Example: a text in a cached forum leaves forumId null and goes straight to
        // dowithMessage. A quit prompt for the same forum sets isShouldRefresh and goes to
        // ForumNetworkManager instead. A business event in a cached forum sets forumId, but with
        // no refresh it still goes to dowithMessage.
        if (forumId != null && (AppCache.instance().getForumById(forumId) == null || isShouldRefresh)) {
            ForumNetworkManager.newInstance(message).processForumData(forumId);
        } else {
            dowithMessage(message);
        }
    }

    /**
     * The message is reset to SENDING with a fresh server time and persisted before the retry, so
     * the stored state shows it pending while the retry runs.
     */
    public void resend(ChatMessage message) {
        message.setSendStatus(MessageSendStatus.SENDING);
        message.setSendTime(ServerClock.getInstance().getCurrentTime());
        MessageDBOperator.getInstance().updateMessage(message);
        MessageContentType messageContentType = message.getMessageContentType();
        Logger.logDebug(TAG, "resend message");

        if (messageContentType.isFileMessage()) {
            sendFileMessage((ChatFileMessage) message);

        } else {
            sendTextMessage(message);
        }

    }

    /**
     * Saving before sending gives the message its database id, copied back so later updateMessage
     * calls carry it; saveMessage must return the stored message here. The returned object is the
     * saved copy.
     */
    public ChatMessage send(ChatMessage message) {
        message.setMessageStatus(MessageStatus.READ);
        ChatUser curUser = new ChatUser(AppCache.instance().getCurUser());
        message.setFromUser(curUser);
        long currentTime = ServerClock.getInstance().getCurrentTime();
        message.setSendTime(currentTime);
        message.setSendStatus(MessageSendStatus.SENDING);

        MessageContentType messageContentType = message.getMessageContentType();

        ChatMessage chatMessage = null;
        chatMessage = (ChatMessage) MessageDBOperator.getInstance().saveMessage(message);
        message.setId(chatMessage.getId());
        Logger.logDebug(TAG, "send message");

        if (messageContentType.isFileMessage()) {
            sendFileMessage((ChatFileMessage) message);

        } else {
            sendTextMessage(message);
        }
        return chatMessage;
    }

    /**
     * Receipts are stamped with the current user and server time and sent once. They are never
     * stored, and failures are only logged.
     */
    public void sendReceiptMessage(ReceiptMessage message) {
        Logger.logDebug(TAG, "sendReceiptMessage");
        ChatUser curUser = new ChatUser(AppCache.instance().getCurUser());
        message.setFromUser(curUser);
        long currentTime = ServerClock.getInstance().getCurrentTime();
        message.setSendTime(currentTime);
        XMPPConnection mConnection = null;
        try {
            mConnection = XmppConnectionManager.getInstance().getConnection();
            if (!mConnection.isAuthenticated()) {
                throw (new Exception("XMPPConnection is not Authenticated"));
            }
            ChatManager mChatManager = mConnection.getChatManager();
            Chat chat = mChatManager.createChat(JidUtils.buildJid(message.getToUser().getUid()), null);
            Message msg = message.toMessage();
            chat.sendMessage(msg);
        } catch (Exception e) {
            Logger.logError(TAG, "sendReceiptMessage Exception = " + e.getMessage());
        }
    }
}
