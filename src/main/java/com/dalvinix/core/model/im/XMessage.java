/*
 * Root of every message type. It turns a stanza body into the right subclass, and a subclass back
 * into a stanza or into a stored JSON blob. All conversion goes through Utils' shared Gson, so
 * field names are JSON keys and enums follow its current naming setting. Two name lists decide
 * what leaves the object: LOCAL_FIELDS for the wire and COLUMN_FIELDS for storage. A stored row is
 * rebuilt by loading the columns first and then calling parseProperty with the extra JSON.
 * Messages sort by sendTime and are equal by id.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.packet.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A chat, system or receipt message. On the wire a stanza's body is the message's JSON (Utils.json)
 * without the local-only fields; in the database the common fields have their own columns and the
 * rest is kept as the JSON of getExtraProperty(). sendTime is in epoch seconds.
 */
public abstract class XMessage implements Comparable<XMessage> {
    /** Kept on this device only: never sent in a stanza body. */
    private static final String[] LOCAL_FIELDS = {"messageStatus", "sendStatus", "localPath", "played"};
    /** Stored in their own columns of msg_table, so left out of the extra JSON. */
    private static final String[] COLUMN_FIELDS = {"id", "messageType", "messageContentType", "content", "sendTime",
            "messageStatus"};

    /**
     * equals and hashCode use only this field. It must not change while the message is in a
     * hash-based collection, and distinct messages with null ids are never equal.
     */
    private String id;
    private MessageType messageType;
    private MessageContentType messageContentType;
    private String content;
    private ChatUser fromUser;
    private ChatUser toUser;
    private long sendTime;
    private MessageStatus messageStatus;

    protected XMessage(MessageType messageType, MessageContentType messageContentType) {
        this.messageType = messageType;
        this.messageContentType = messageContentType;
    }

    /**
     * An empty message of the class for this content type, with the given type; null for content
     * types no message class carries.
     */
    public static XMessage instanceByType(MessageType messageType, MessageContentType contentType) {
        if (messageType == null || contentType == null) {
            return null;
        }
        XMessage message;
        // The content type alone picks the class, and messageType is only stored. For example,
        // (GROUP_CHAT, TEXT) gives a ChatTextMessage whose type is GROUP_CHAT; INVITE is the only
        // case that passes the type to its constructor.
        switch (contentType) {
            case TEXT:
                message = new ChatTextMessage();
                break;
            case VOICE:
                message = new ChatVoiceMessage();
                break;
            case IMAGE:
                message = new ChatImageMessage();
                break;
            case MAP:
                message = new ChatMapMessage();
                break;
            case PROMPT:
                message = new ChatPromptMessage();
                break;
            case PUSH:
                message = new ChatPushMessage();
                break;
            case INVITE:
                message = new ChatInviteMessage(messageType);
                break;
            case APPLY:
                message = new SystemApplyMessage();
                break;
            case BISEVENT:
                message = new SystemBisEventMessage();
                break;
            case OFFLINE:
                message = new SystemOfflineMessage();
                break;
            case UPGRADE:
                message = new SystemUpgradeMessage();
                break;
            case FORUM_READED_RECEIPT:
                message = new ForumReceiptMessage();
                break;
            // CARD, CHAT_INVITE, RICHMEDIA, FEEDBACK and the other kinds without a case return
            // null.
            default:
                return null;
        }
        message.messageType = messageType;
        return message;
    }

    /** The message a stanza carries, by its messageType and messageContentType; null if unknown. */
    public static XMessage instance(Message stanza) {
        // The body is read twice: first as a tree, only to find the two type keys, and then below
        // as the chosen class.
        JsonObject body = toObject(stanza.getBody());
        if (body == null) {
            return null;
        }
        XMessage message = instanceByType(MessageType.parse(text(body, "messageType")),
                MessageContentType.parse(text(body, "messageContentType")));
        // The empty message only picks the class. Gson builds a fresh instance, so every field,
        // messageType included, comes from the body; for example, a body with "messageType":"chat"
        // and "messageContentType":"voice" yields a ChatVoiceMessage.
        return message == null ? null : Utils.parse(stanza.getBody(), message.getClass());
    }

    /**
     * Returns null for null text, for malformed JSON, and for valid JSON that is not an object,
     * such as an array.
     */
    private static JsonObject toObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Returns null when the key is missing or holds an object, an array or JSON null; a number
     * comes back as its text.
     */
    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    /**
     * Serialises the runtime class with every inherited field and then drops the named keys. Null
     * fields never appear, because the shared Gson does not write nulls, and a name the class
     * lacks is simply absent.
     */
    private JsonObject toTree(String[] leftOut) {
        JsonObject tree = JsonParser.parseString(Utils.json(this)).getAsJsonObject();
        for (String name : leftOut) {
            tree.remove(name);
        }
        return tree;
    }

    /** A chat stanza whose body is this message's JSON. */
    public Message toMessage() {
        Message stanza = new Message();
        stanza.setType(Message.Type.chat);
        // Leaving out the local fields keeps read state, send state, file path and played flag on
        // this device.
        stanza.setBody(Utils.json(toTree(LOCAL_FIELDS)));
        return stanza;
    }

    /** The fields that have no column of their own (users, group, type-specific and local fields). */
    public Object getExtraProperty() {
        // messageStatus has its own column, so it is dropped here as well. Any other local fields
        // stay in this JSON, so they survive a reload from the database.
        return toTree(COLUMN_FIELDS);
    }

    /** Reads the JSON of getExtraProperty() back into this message; fields it lacks are kept. */
    public void parseProperty(String json) {
        // The tree shows which keys are present, and the typed copy supplies their values.
        JsonObject tree = toObject(json);
        XMessage stored = tree == null ? null : Utils.parse(json, getClass());
        if (stored == null) {
            return;
        }
        // Walks from the runtime class upward because each private field belongs to the class that
        // declares it. Only fields named by a key are copied, which works because the shared Gson
        // uses field names as keys. For example, {"fromUser":{...},"played":true} on a
        // ChatVoiceMessage sets those two fields and keeps id, content and sendTime from the
        // columns.
        for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && tree.has(field.getName())) {
                    field.setAccessible(true);
                    try {
                        field.set(this, field.get(stored));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Sent by the given user. */
    public boolean isSend(String uid) {
        return fromUser != null && uid != null && uid.equals(fromUser.getUid());
    }

    @Override
    public int compareTo(XMessage another) {
        // Orders by sendTime, ascending. Comparing instead of subtracting longs avoids an
        // overflowing int result.
        return sendTime < another.sendTime ? -1 : (sendTime == another.sendTime ? 0 : 1);
    }

    /** Messages are the same when they have the same stored id. */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof XMessage && id != null && id.equals(((XMessage) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ChatUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(ChatUser fromUser) {
        this.fromUser = fromUser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MessageContentType getMessageContentType() {
        return messageContentType;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public ChatUser getToUser() {
        return toUser;
    }

    public void setToUser(ChatUser toUser) {
        this.toUser = toUser;
    }
}
