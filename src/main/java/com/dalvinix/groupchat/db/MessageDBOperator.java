/*
 * Keeps one user's chat and system messages in the SQLite table msg_table, reached through
 * SQLiteTemplate, and mirrors parts of it in memory. The in-memory caches are: apply requests and
 * forum read receipts grouped by id, one business event per forum, the latest offline and upgrade
 * messages, and one ConversationItem per group-chat conversation key. The constructor fills these
 * caches from the database. Afterwards saveMessage and the read, delete and hide methods change
 * the table first and then adjust the matching cache. Most of them then signal
 * AppCache.notifyCacheChanged with an event code, while saving or updating a message also calls
 * the registered MessageListener objects.
 */
package com.dalvinix.groupchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.ForumReceiptMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.SystemApplyMessage;
import com.dalvinix.core.model.im.SystemBisEventMessage;
import com.dalvinix.core.model.im.SystemOfflineMessage;
import com.dalvinix.core.model.im.SystemUpgradeMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.db.SQLiteTemplate.RowMapper;
import com.dalvinix.groupchat.im.info.ConversationItem;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.util.JidUtils;
import com.dalvinix.groupchat.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single per-user instance, obtained through getInstance, that owns the message caches; every
 * query and change goes to the database chosen by mUid.
 */
public class MessageDBOperator {

	private static final String TAG = "MessageDBOperator";

	/**
	 * Shared instance; getInstance replaces it whenever the current user's uid differs from the
	 * one it was built for.
	 */
	private static MessageDBOperator mOperator;

	private Context mContext;
	/**
	 * Passed to each SQLiteTemplate.getInstance call so every query hits this user's database, and
	 * compared in getInstance to detect a user switch.
	 */
	private String mUid;
	/**
	 * Null until an upgrade message is loaded at startup or saved; delMsgByContentType(UPGRADE)
	 * sets it back to null.
	 */
	private SystemUpgradeMessage mSystemUpgradeMessage;
	/**
	 * Same life cycle as the upgrade field; isOfflineByOtherLogin reads its device token.
	 */
	private SystemOfflineMessage mSystemOfflineMessage;
	/**
	 * Keyed by forum id, so a later event saved for the same forum replaces the earlier one in
	 * memory.
	 */
	private Map<String, SystemBisEventMessage> mBisEvents = new HashMap<String, SystemBisEventMessage>();
	/**
	 * Keyed by getGroupKey; holds GROUP_CHAT summaries from startup and from saved messages, plus
	 * the empty SYSTEM entry that delMsgByContentType(INVITE) puts in.
	 */
	private Map<String, ConversationItem> mHisChatMsgInfoMap = new HashMap<String, ConversationItem>();
	/**
	 * Chat group id to its apply messages; lists are appended to and never deduplicated, so the
	 * same message saved twice is counted twice.
	 */
	private Map<String, List<SystemApplyMessage>> mApplyMap = new HashMap<String, List<SystemApplyMessage>>();
	private Map<String, List<ForumReceiptMessage>> mForumReceiptMap = new HashMap<String, List<ForumReceiptMessage>>();

	/**
	 * Set in onMessageSaved only when the apply message's forum is found in AppCache; nothing here
	 * clears it.
	 */
	private String mLastApplyForumId;

	/**
	 * Called in registration order; registering one listener twice makes it run twice per event.
	 */
	private List<MessageListener> mMessageListeners = new ArrayList<MessageListener>();

	/** event 1: the message was added; 2: it was updated */
	public static interface MessageListener {
		/**
		 * Runs on the thread that called saveMessage or updateMessage, before that call returns.
		 */
		public void onMessageChanged(XMessage message, int event);
	}

	/**
	 * The caches load in this order: apply, business events, receipts, then conversations.
	 * initBisEventCache may delete expired event rows, and this happens before getHisMessageInfo
	 * reads the conversation summaries.
	 */
	private MessageDBOperator(Context context, String uid) {
		Logger.logDebug(TAG, "MessageDBOperator");
		this.mUid = uid;
		this.mContext = context;
		initApplyCache();
		initBisEventCache();
		initForumReceiptCache();
		initChatAndSystemCache();
	}

	/**
	 * Reuses the cached item for the message's key and merges the message into it, or creates and
	 * stores a new one; only onMessageSaved calls this, for GROUP_CHAT messages.
	 */
	private ConversationItem addToHisMsgInfoMap(XMessage message) {
		String groupKey = getGroupKey(message);
		ConversationItem item;
		if (mHisChatMsgInfoMap.containsKey(groupKey)) {
			item = mHisChatMsgInfoMap.get(groupKey);
			item.updateWithMessage(message);
		} else {
			item = new ConversationItem();
			item.updateWithMessage(message);
			mHisChatMsgInfoMap.put(groupKey, item);
		}
		return item;
	}

	/**
	 * The partner part comes from the content type value for SYSTEM messages and from the chat
	 * partner relative to the current user for CHAT and GROUP_CHAT. Other types, such as RECEIPT,
	 * get an empty partner, so all of one type share the key made of the type value plus "_". CHAT
	 * and GROUP_CHAT messages must be ChatMessage instances, and a current user must exist.
	 */
	public static String getGroupKey(XMessage message) {
		String chatWith = "";
		MessageType type = message.getMessageType();
		switch (type) {
		case SYSTEM:
			chatWith = message.getMessageContentType().getValue();
			break;
		case CHAT:
		case GROUP_CHAT:
			chatWith = ((ChatMessage) message).getChatWith(AppCache.instance().getCurUser().getUid());
			break;
		default:
			break;
		}
		return getGroupKey(chatWith, message.getMessageType());
	}

	/**
	 * Joins the type value and the partner with an underscore; for partner "42" and GROUP_CHAT the
	 * key is GROUP_CHAT's value followed by "_42". This is the value stored in msg_group_key.
	 */
	public static String getGroupKey(String chatWith, MessageType type) {
		StringBuffer key = new StringBuffer(type.getValue());
		return key.append("_").append(chatWith).toString();
	}

	/**
	 * When the logged-in user changes, a new instance is built, which reloads every cache from
	 * that user's database. Listeners registered on the old instance are not carried over.
	 */
	public static synchronized MessageDBOperator getInstance() {
		String uid = AppCache.instance().getCurUser().getUid();
		if (mOperator == null || !mOperator.mUid.equals(uid)) {
			mOperator = new MessageDBOperator(SysApplication.getInstance(), uid);
		}
		return mOperator;
	}

	/**
	 * Reads every apply row newest first, using limit 0 to Integer.MAX_VALUE as "no limit", so
	 * each group's list starts with its newest request. A null result leaves the map untouched.
	 */
	private void initApplyCache() {
		List<XMessage> result = getMsgByContentType(MessageContentType.APPLY, 0, Integer.MAX_VALUE);
		if (result != null) {
			mApplyMap.clear();
			for (int i = 0; i < result.size(); i++) {
				SystemApplyMessage message = (SystemApplyMessage) result.get(i);
				updateApplyCache(message);
			}
		}
	}

	/**
	 * While the server clock is synced, events whose send time fails ServerClock.isValidTime are
	 * deleted from the table instead of cached. While it is not synced, every stored event is
	 * kept.
	 */
	private void initBisEventCache() {
		List<XMessage> result = getMsgByContentType(MessageContentType.BISEVENT, 0, Integer.MAX_VALUE);
		if (result != null) {
			mBisEvents.clear();
			boolean isSync = ServerClock.getInstance().isSynced();
			for (int i = 0; i < result.size(); i++) {
				SystemBisEventMessage message = (SystemBisEventMessage) result.get(i);
				if (isSync && !ServerClock.isValidTime(message.getSendTime())) {
					// delMsgByMsgId also signals WHAT_UPDATE_MESSAGE, so this can notify AppCache
					// while the instance is still being built.
					delMsgByMsgId(message.getId());
				} else {
					mBisEvents.put(message.getForum().getId(), message);
				}
			}
		}

	}

	/**
	 * Uses the latest displayed row of each conversation: SYSTEM rows of content type OFFLINE or
	 * UPGRADE fill the two message fields, and GROUP_CHAT items enter the conversation map. Other
	 * types, CHAT included, are not cached.
	 */
	private void initChatAndSystemCache() {
		List<ConversationItem> infoList = getHisMessageInfo();
		mSystemUpgradeMessage = null;
		mSystemOfflineMessage = null;
		for (int i = 0; i < infoList.size(); i++) {
			ConversationItem item = infoList.get(i);
			XMessage message = item.getMessage();
			MessageType messageType = message.getMessageType();
			switch (messageType) {
			case SYSTEM:
				MessageContentType contentType = message.getMessageContentType();
				switch (contentType) {
				case OFFLINE:
					mSystemOfflineMessage = (SystemOfflineMessage) item.getMessage();
					break;
				case UPGRADE:
					mSystemUpgradeMessage = (SystemUpgradeMessage) item.getMessage();
					break;
				default:
					break;
				}
				break;
			case GROUP_CHAT:
				mHisChatMsgInfoMap.put(getGroupKey(message), item);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same loading rule as initApplyCache, grouping the receipt rows by forum id.
	 */
	private void initForumReceiptCache() {
		List<XMessage> result = getMsgByContentType(MessageContentType.FORUM_READED_RECEIPT, 0, Integer.MAX_VALUE);
		if (result != null) {
			mForumReceiptMap.clear();
			for (int i = 0; i < result.size(); i++) {
				ForumReceiptMessage message = (ForumReceiptMessage) result.get(i);
				updateForumReceiptCache(message);
			}
		}
	}

	/**
	 * Event code 1 marks an added message, as the listener interface defines.
	 */
	private void notifyMessageAdded(XMessage message) {
		for (int i = 0; i < mMessageListeners.size(); i++) {
			mMessageListeners.get(i).onMessageChanged(message, 1);
		}
	}

	/**
	 * Event code 2 marks an updated message.
	 */
	private void notifyMessageUpdated(XMessage message) {
		for (int i = 0; i < mMessageListeners.size(); i++) {
			mMessageListeners.get(i).onMessageChanged(message, 2);
		}
	}

	/**
	 * APPLY changes map to WHAT_UPDATE_APPLY_MESSAGE, and every other content type maps to the
	 * general WHAT_UPDATE_MESSAGE.
	 */
	private void onMessageChanged(MessageContentType type) {
		int cacheEvent = AppCache.WHAT_UPDATE_MESSAGE;
		switch (type) {
		case APPLY:
			cacheEvent = AppCache.WHAT_UPDATE_APPLY_MESSAGE;
			break;
		default:
			break;
		}
		AppCache.instance().notifyCacheChanged(cacheEvent);
	}

	/**
	 * Runs after a successful insert and picks the AppCache event. For APPLY, the applicant is
	 * added to the forum's apply members, the forum is persisted and the apply cache grows.
	 * BISEVENT replaces the forum's event and records an invite relation, a forum read receipt is
	 * appended to its forum's list, and GROUP_CHAT refreshes the conversation summary. CHAT
	 * messages touch no cache but still signal WHAT_UPDATE_MESSAGE.
	 */
	private void onMessageSaved(XMessage message) {
		int cacheEvent = AppCache.WHAT_UPDATE_MESSAGE;
		MessageType messageType = message.getMessageType();
		switch (messageType) {
		case SYSTEM:
			MessageContentType contentType = message.getMessageContentType();
			switch (contentType) {
			case APPLY:
				cacheEvent = AppCache.WHAT_NEW_APPLY_MESSAGE;
				SystemApplyMessage apply = (SystemApplyMessage) message;
				Forum forum = AppCache.instance().getForumById(apply.getChatGroup().getId());
				if (forum != null) {
					User user = new User(apply.getSimpleUser());
					if (forum.getApplyMembers() == null) {
						List<User> applyMembers = new ArrayList<User>();
						applyMembers.add(user);
						forum.setApplyMembers(applyMembers);
					} else {
						// Index 0 keeps the newest applicant first in the forum's list.
						forum.getApplyMembers().add(0, user);
					}
					ForumDBOperator.getInstance().updateForumToDB(forum);
					mLastApplyForumId = forum.getId();
				}
				// The message enters the apply cache even when its forum is not in AppCache.
				updateApplyCache(apply);
				break;
			case OFFLINE:
				mSystemOfflineMessage = (SystemOfflineMessage) message;
				break;
			case UPGRADE:
				mSystemUpgradeMessage = (SystemUpgradeMessage) message;
				break;
			case BISEVENT:
				cacheEvent = AppCache.WHAT_UPDATE_BISEVENT_MESSAGE;
				SystemBisEventMessage bisEvent = (SystemBisEventMessage) message;
				mBisEvents.put(bisEvent.getForum().getId(), bisEvent);
				ForumDBOperator.getInstance().insertInviteRelation(bisEvent.getForum().getId());
				break;
			default:
				break;
			}
			break;
		case RECEIPT:
			MessageContentType receiptContentType = message.getMessageContentType();

			switch (receiptContentType) {
			case FORUM_READED_RECEIPT:
				cacheEvent = AppCache.WHAT_RECEIVE_FORUM_RECEIPT_MESSAGE;
				ForumReceiptMessage receiptMessage = (ForumReceiptMessage) message;
				updateForumReceiptCache(receiptMessage);
				break;
			}
			break;
		case GROUP_CHAT:
			addToHisMsgInfoMap(message);
			break;

		default:
			break;
		}

		AppCache.instance().notifyCacheChanged(cacheEvent);
	}

	/**
	 * Builds the message subclass from msg_type and msg_content_type; when XMessage.instanceByType
	 * yields null for a pair, that null is returned with no fields read. Sender and receiver are
	 * then refreshed through updateChatUser.
	 */
	final XMessage readFromCursor(Cursor cursor) {
		XMessage message;
		MessageType messageType = MessageType.parse(cursor.getString(cursor.getColumnIndex("msg_type")));
		MessageContentType contentType = MessageContentType.parse(cursor.getString(cursor
				.getColumnIndex("msg_content_type")));
		message = XMessage.instanceByType(messageType, contentType);
		if (message != null) {
			message.setId(cursor.getString(cursor.getColumnIndex("msg_id")));
			message.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
			int columnIndex = cursor.getColumnIndex("msg_time");
			// Grouped queries also carry the max(msg_time) column; if neither column is found, the
			// send time stays unset.
			if (columnIndex < 0) {
				columnIndex = cursor.getColumnIndex("max(msg_time)");
			}
			if (columnIndex >= 0) {
				message.setSendTime(cursor.getLong(columnIndex));
			}
			message.setMessageStatus(MessageStatus.parse(cursor.getString(cursor.getColumnIndex("msg_status"))));
			// msg_other holds the JSON written from getExtraProperty in saveMessage, updateMessage
			// and updateVoiceMsgStatusByMsgId.
			message.parseProperty(cursor.getString(cursor.getColumnIndex("msg_other")));
			updateChatUser(message);
		}
		return message;
	}

	/**
	 * A new list is created for an unseen group id; for a known id the same list gets the message
	 * and the put stores it again unchanged.
	 */
	private void updateApplyCache(SystemApplyMessage message) {
		List<SystemApplyMessage> msg = null;
		if (mApplyMap.containsKey(message.getChatGroup().getId())) {
			msg = mApplyMap.get(message.getChatGroup().getId());
		} else {
			msg = new ArrayList<SystemApplyMessage>();
		}
		msg.add(message);
		mApplyMap.put(message.getChatGroup().getId(), msg);
	}

	/**
	 * Replaces the sender or receiver with the stored profile only if the profile's mtime, parsed
	 * as a long, is later than the send time. For example, mtime "2000" with send time 1500
	 * replaces the user. An mtime that cannot be parsed throws; the exception is caught and
	 * logged, and if it came from the sender the receiver is not checked.
	 */
	private void updateChatUser(XMessage message) {
		if (message == null) {
			return;
		}
		try {
			if (message.getFromUser() != null) {
				User user = UserDBOperator.getInstance().getUserById(message.getFromUser().getUid());

				if (user != null && Long.parseLong(user.getMtime()) > message.getSendTime()) {
					message.setFromUser(new ChatUser(user));
				}
			}

			if (message.getToUser() != null) {
				User user = UserDBOperator.getInstance().getUserById(message.getToUser().getUid());
				if (user != null && Long.parseLong(user.getMtime()) > message.getSendTime()) {
					message.setToUser(new ChatUser(user));
				}
			}
		} catch (Exception ex) {
			Logger.logError(TAG, "updateChatUser : Exception = " + ex.getMessage());
		}
	}

	/**
	 * Same append rule as updateApplyCache, keyed by forum id.
	 */
	private void updateForumReceiptCache(ForumReceiptMessage message) {
		List<ForumReceiptMessage> msg = null;
		if (mForumReceiptMap.containsKey(message.getForumId())) {
			msg = mForumReceiptMap.get(message.getForumId());
		} else {
			msg = new ArrayList<ForumReceiptMessage>();
		}
		msg.add(message);
		mForumReceiptMap.put(message.getForumId(), msg);
	}

	/**
	 * No duplicate check; see mMessageListeners.
	 */
	public void addMessageListener(MessageListener listener) {
		mMessageListeners.add(listener);
	}

	/**
	 * Iterates over a copy because delBisEventMsg removes entries from mBisEvents during the loop.
	 * Does nothing while the server clock is not synced.
	 */
	public void clearBisEventInfo() {
		List<SystemBisEventMessage> result = new ArrayList<SystemBisEventMessage>(mBisEvents.values());
		final boolean isSync = ServerClock.getInstance().isSynced();
		if (isSync) {
			for (int i = 0; i < result.size(); i++) {
				if (!ServerClock.isValidTime(result.get(i).getSendTime()))
					delBisEventMsg(result.get(i));
			}
		}
	}

	/**
	 * Deletes the apply rows in the group whose sender uid equals applyUid and drops them from the
	 * cached list. The AppCache signal follows even when the group has no cached applies, but not
	 * when an argument is blank.
	 */
	public void delApplyMsg(String groupId, String applyUid) {
		if (JidUtils.isEmptyValue(groupId) || JidUtils.isEmptyValue(applyUid)) {
			return;
		}
		List<SystemApplyMessage> result = getApplyMsgById(groupId);
		if (result != null && result.size() > 0) {
			StringBuffer applyId = new StringBuffer();
			List<SystemApplyMessage> list = new ArrayList<SystemApplyMessage>();

			for (int i = 0; i < result.size(); i++) {
				SystemApplyMessage applyMsg = result.get(i);
				if (applyMsg.getFromUser().getUid().equals(applyUid)) {
					if (applyId.length() > 0) {
						applyId.append(" or ");
					}
					list.add(applyMsg);
					// The condition text takes the form "msg_id = 7 or msg_id = 9", so the delete
					// call gets no selection arguments.
					applyId.append("msg_id = " + applyMsg.getId());
				}
			}

			if (list.size() > 0) {
				int count = SQLiteTemplate.getInstance(mContext, mUid, false).deleteByCondition("msg_table",
						applyId.toString(), new String[] {});
				if (count > 0) {
					// Edits the list held in mApplyMap, so the cache shrinks; an emptied list
					// stays as the group's entry and counts as 0.
					result.removeAll(list);
				}
			}
		}
		AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_APPLY_MESSAGE);
	}

	/**
	 * Removes every cached apply of the group from the table in one delete, then drops the group's
	 * whole entry from the cache only if rows were deleted.
	 */
	public void delApplyMsgByGroupId(String groupId) {
		if (JidUtils.isEmptyValue(groupId)) {
			return;
		}
		List<SystemApplyMessage> result = getApplyMsgById(groupId);
		if (result != null && result.size() > 0) {
			StringBuffer applyId = new StringBuffer();
			for (int i = 0; i < result.size(); i++) {
				SystemApplyMessage applyMsg = result.get(i);
				if (applyId.length() > 0) {
					applyId.append(" or ");
				}
				applyId.append("msg_id = " + applyMsg.getId());
			}
			int count = SQLiteTemplate.getInstance(mContext, mUid, false).deleteByCondition("msg_table",
					applyId.toString(), new String[] {});
			if (count > 0) {
				mApplyMap.remove(groupId);
			}
		}
		AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_APPLY_MESSAGE);

	}

	/**
	 * The invite relation and cache entry are removed only when a row was deleted, so a message
	 * already gone from the table leaves them in place.
	 */
	public void delBisEventMsg(SystemBisEventMessage msg) {
		if (msg == null)
			return;
		if (delMsgByMsgId(msg.getId())) {
			ForumDBOperator.getInstance().deleteInviteRelation(msg.getForum().getId());
			mBisEvents.remove(msg.getForum().getId());
			AppCache.instance().notifyCacheChanged(AppCache.WHAT_DEL_BISEVENT_MESSAGE);
		}
	}

	/**
	 * Deletes every row of the GROUP_CHAT conversation, drops its summary and chat relation, and
	 * returns true when at least one row was removed.
	 */
	public boolean delChatMsgByGroup(String chatWith) {
		String groupKey = getGroupKey(chatWith, MessageType.GROUP_CHAT);
		int count = SQLiteTemplate.getInstance(mContext, mUid, false).deleteByCondition("msg_table", "msg_group_key=?",
				new String[] { groupKey });
		if (count > 0) {
			mHisChatMsgInfoMap.remove(groupKey);
			AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_MESSAGE);
			ForumDBOperator.getInstance().deleteChatRelation(chatWith, true);
		}
		return count <= 0 ? false : true;
	}

	/**
	 * Deletes rows by content type alone, whatever their message type. INVITE leaves an empty
	 * SYSTEM summary in place of the old one instead of removing the key; OFFLINE and UPGRADE
	 * clear their cached message.
	 */
	public void delMsgByContentType(final MessageContentType contentType) {
		if (contentType == null) {
			return;
		}
		int count = SQLiteTemplate.getInstance(mContext, mUid, false).deleteByCondition("msg_table",
				"msg_content_type=?", new String[] { contentType.getValue() });
		if (count > 0) {
			String groupKey = getGroupKey(contentType.getValue(), MessageType.SYSTEM);
			switch (contentType) {
			case INVITE:
				mHisChatMsgInfoMap.put(groupKey, new ConversationItem(MessageType.SYSTEM, contentType));
				break;
			case OFFLINE:
				mSystemOfflineMessage = null;
				break;
			case UPGRADE:
				mSystemUpgradeMessage = null;
				break;
			default:
				break;
			}
			onMessageChanged(contentType);
		}
	}

	/**
	 * A blank id returns false without touching the database.
	 */
	public boolean delMsgByMsgId(String id) {
		if (JidUtils.isEmptyValue(id)) {
			return false;
		}
		int count = SQLiteTemplate.getInstance(mContext, mUid, false).deleteByCondition("msg_table", "msg_id=?",
				new String[] { id });
		if (count > 0) {
			AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_MESSAGE);
		}
		return count <= 0 ? false : true;
	}

	/**
	 * Returns 0 for a group with no cached entry, read and unread applies alike.
	 */
	public int getApplyCountById(String id) {
		int count = 0;
		if (mApplyMap.containsKey(id)) {
			count = mApplyMap.get(id).size();
		}
		return count;
	}

	/**
	 * Returns the cached list itself, so changes by the caller alter the cache; null when the
	 * group has none.
	 */
	public List<SystemApplyMessage> getApplyMsgById(String id) {
		return mApplyMap.get(id);
	}

	/**
	 * Collects the applicant uid of each cached apply in list order, keeping duplicates; returns
	 * an empty list for an unknown group.
	 */
	public List<String> getApplyUserIds(final String groupId) {
		List<String> result = new ArrayList<String>();
		if (mApplyMap.containsKey(groupId)) {
			for (SystemApplyMessage message : mApplyMap.get(groupId)) {
				result.add(message.getSimpleUser().getUid());
			}
		}
		return result;
	}

	public int getBisEventCount() {
		return mBisEvents.size();
	}

	/**
	 * Sorts a copy by message id parsed as a long, highest first; an id that is not a number
	 * throws NumberFormatException.
	 */
	public List<SystemBisEventMessage> getBisEventInfo() {
		List<SystemBisEventMessage> result = new ArrayList<SystemBisEventMessage>(mBisEvents.values());
		Collections.sort(result, new Comparator<SystemBisEventMessage>() {

			@Override
			public int compare(SystemBisEventMessage lhs, SystemBisEventMessage rhs) {
				return (int) (Long.valueOf(rhs.getId()) - Long.valueOf(lhs.getId()));
			}

		});
		return result;
	}

	/**
	 * Returns one page of a conversation, newest first; offset 20 with count 20 yields the 21st to
	 * 40th newest rows. A blank partner returns null.
	 */
	public List<XMessage> getChatMsgByChatWith(final String chatWith, final MessageType messageType, int offset,
			int count) {
		if (JidUtils.isEmptyValue(chatWith)) {
			return null;
		}
		return SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(
				new RowMapper<XMessage>() {

					@Override
					public XMessage mapRow(Cursor cursor, int rowNum) {
						return readFromCursor(cursor);
					}

				},
				"select * from msg_table where msg_group_key=? and msg_type=? order by msg_time desc limit ? , ? ",
				new String[] { getGroupKey(chatWith, messageType), messageType.getValue(), offset + "", count + "" });
	}

	/**
	 * Copies only the map; the lists inside are the cached ones.
	 */
	public Map<String, List<SystemApplyMessage>> getCopyApplyMap() {
		return new HashMap<String, List<SystemApplyMessage>>(mApplyMap);
	}

	/**
	 * Same shallow copy as getCopyApplyMap.
	 */
	public Map<String, List<ForumReceiptMessage>> getCopyForumReceiptMap() {
		return new HashMap<String, List<ForumReceiptMessage>>(mForumReceiptMap);
	}

	public int getForumReceiptCountById(String id) {
		int count = 0;
		if (mForumReceiptMap.containsKey(id)) {
			count = mForumReceiptMap.get(id).size();
		}
		return count;
	}

	public List<ForumReceiptMessage> getForumReceiptMsgById(String id) {
		return mForumReceiptMap.get(id);
	}

	/**
	 * Looks up only the GROUP_CHAT summary of the given partner.
	 */
	public ConversationItem getHisMessageInfo(String chatWith) {
		String groupKey = getGroupKey(chatWith, MessageType.GROUP_CHAT);
		return mHisChatMsgInfoMap.get(groupKey);
	}

	/**
	 * Runs two queries on one template opened with true and releases it at the end. The first
	 * query builds unread counts per group key. The second takes one row per displayed group, and
	 * its item receives the matching count; a group without unread rows keeps the item's default
	 * count.
	 */
	public List<ConversationItem> getHisMessageInfo() {
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, true);
		final Map<String, Integer> unreadCountMap = new HashMap<String, Integer>();
		// 取出未读信息的数目
		sqliteTemplate.queryForList(new RowMapper<Object>() {

			@Override
			public Object mapRow(Cursor cursor, int rowNum) {
				String groupKey = cursor.getString(cursor.getColumnIndex("msg_group_key"));
				int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				unreadCountMap.put(groupKey, count);
				return null;
			}
		}, "select count(*), msg_group_key from msg_table where msg_status=? group by msg_group_key",
				new String[] { MessageStatus.UNREAD.getValue() });

		// With max(msg_time) in the select, SQLite takes the plain columns of each group from the
		// row holding that maximum, so every item carries the conversation's latest message.
		List<ConversationItem> result = sqliteTemplate.queryForList(new RowMapper<ConversationItem>() {

			@Override
			public ConversationItem mapRow(Cursor cursor, int rowNum) {

				XMessage message = readFromCursor(cursor);
				ConversationItem item = new ConversationItem();
				item.setMessage(message);
				String key = MessageDBOperator.getGroupKey(message);
				if (unreadCountMap.containsKey(key)) {
					int count = unreadCountMap.get(key);
					item.setUnreadCount(count);
				}
				return item;
			}
		}, "select *, max(msg_time) from msg_table group by msg_group_key having msg_display=1", new String[] {});
		sqliteTemplate.release();
		return result;
	}

	/**
	 * Forum id recorded by the last saved apply whose forum was known; null if there has been none
	 * since this instance was built.
	 */
	public String getLastApplyForumId() {
		return mLastApplyForumId;
	}

	/**
	 * Scans every cached apply and keeps the unread one with the largest send time; ties keep the
	 * first found, and null comes back when none is unread with a send time above 0.
	 */
	public SystemApplyMessage getLastUnReadApplyMessage() {
		long time = 0;
		SystemApplyMessage result = null;
		for (String id : mApplyMap.keySet()) {
			List<SystemApplyMessage> applyMessages = mApplyMap.get(id);
			for (SystemApplyMessage message : applyMessages) {
				if (message.getMessageStatus() == MessageStatus.UNREAD && message.getSendTime() > time) {
					time = message.getSendTime();
					result = message;
				}
			}
		}
		return result;
	}

	/**
	 * Newest-first page of all rows with this content type, any message type; null for a null
	 * type.
	 */
	public List<XMessage> getMsgByContentType(final MessageContentType contentType, int offset, int count) {
		if (contentType == null) {
			return null;
		}
		return SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(
				new RowMapper<XMessage>() {

					@Override
					public XMessage mapRow(Cursor cursor, int rowNum) {
						return readFromCursor(cursor);
					}

				},
				"select * from msg_table where msg_content_type=? order by msg_time desc limit ? , ? ",
				new String[] { contentType.getValue(), offset + "", count + "" });
	}

	/**
	 * Counts cached applies of the group whose status is UNREAD; 0 for an unknown group.
	 */
	public int getUnReadApplyCountById(String id) {
		int count = 0;
		if (mApplyMap.containsKey(id)) {
			for (SystemApplyMessage message : mApplyMap.get(id)) {
				if (message.getMessageStatus() == MessageStatus.UNREAD) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Sums the cached unread counts of the conversation summaries; no database access.
	 */
	public int getUnReadChatCount() {
		int result = 0;
		for (ConversationItem item : mHisChatMsgInfoMap.values()) {
			result += item.getUnreadCount();
		}
		return result;
	}

	/**
	 * Counts unread rows of one conversation and type through getCount; a blank partner gives 0.
	 */
	public Integer getUnReadChatMsgCountByChatWith(String chatWith, MessageType messageType) {
		if (JidUtils.isEmptyValue(chatWith)) {
			return 0;
		}
		Integer result = SQLiteTemplate.getInstance(mContext, mUid, false).getCount(
				"select msg_id from msg_table where msg_status=? and msg_type=? and msg_group_key=?",
				new String[] { MessageStatus.UNREAD.getValue(), messageType.getValue(),
						getGroupKey(chatWith, messageType) });
		return result;
	}

	/**
	 * Builds one grouped query over unread rows, optionally limited to a type; GROUP_CHAT also
	 * leaves out PUSH content. Each group yields its latest row through max(msg_time), and a
	 * second count query per group then fills its unread count.
	 */
	public List<ConversationItem> getUnReadHisMessageInfo(MessageType messageType) {

		String leftConditionTmp = "";

		String sql = "select *, max(msg_time) from msg_table where ";
		if (messageType != null) {
			if (messageType == MessageType.SYSTEM) {
				leftConditionTmp = "msg_status=? ";
				leftConditionTmp += "and msg_type=? ";
			} else if (messageType == MessageType.GROUP_CHAT) {
				leftConditionTmp = "msg_status=? ";
				// The PUSH value is written into the SQL text as a quoted literal, so it needs no
				// extra bound argument.
				leftConditionTmp += "and msg_type=? " + "and msg_content_type!='"
						+ MessageContentType.PUSH.getValue() + "'";
			} else {
				leftConditionTmp = "msg_status=? ";
				leftConditionTmp += "and msg_type=? ";
			}
		} else {
			leftConditionTmp = "msg_status=? ";
		}
		sql += leftConditionTmp;
		sql += " group by msg_group_key";

		// without a type only the status placeholder is bound
		String[] args = messageType == null ? new String[] { MessageStatus.UNREAD.getValue() } : new String[] {
				MessageStatus.UNREAD.getValue(), messageType.getValue() };

		List<ConversationItem> result = SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(
				new RowMapper<ConversationItem>() {

					@Override
					public ConversationItem mapRow(Cursor cursor, int rowNum) {
						ConversationItem item = new ConversationItem();
						XMessage xMessage = readFromCursor(cursor);
						item.setMessage(xMessage);
						return item;
					}
				}, sql, args);

		// SYSTEM groups are counted by content type and all others by conversation. Non-SYSTEM
		// rows are cast to ChatMessage to find the partner, so each item adds one more query.
		for (ConversationItem e : result) {
			int count = (e.getMessage().getMessageType() == MessageType.SYSTEM) ? getUnReadMsgCountByType(
					e.getMessage().getMessageContentType()).intValue() : getUnReadChatMsgCountByChatWith(
					((ChatMessage) e.getMessage()).getChatWith(AppCache.instance().getCurUser().getUid()), e
							.getMessage().getMessageType());
			e.setUnreadCount(count);
		}

		return result;
	}

	/**
	 * Counts unread rows of a content type across all message types; a null type gives 0.
	 */
	public Integer getUnReadMsgCountByType(MessageContentType type) {
		if (type == null) {
			return 0;
		}
		Integer result = SQLiteTemplate.getInstance(mContext, mUid, false).getCount(
				"select msg_id from msg_table where msg_status=? and msg_content_type=?",
				new String[] { MessageStatus.UNREAD.getValue(), type.getValue() });
		return result;
	}

	/**
	 * Counts cached business events still marked UNREAD, at most one per forum.
	 */
	public int getUnreadBisEventCount() {
		int result = 0;
		for (SystemBisEventMessage message : mBisEvents.values()) {
			if (message.getMessageStatus() == MessageStatus.UNREAD) {
				result += 1;
			}
		}
		return result;
	}

	/**
	 * New list holding the cached summary objects themselves.
	 */
	public List<ConversationItem> getmHisMessageInfos() {
		List<ConversationItem> result = new ArrayList<ConversationItem>();
		result.addAll(mHisChatMsgInfoMap.values());
		return result;
	}

	public SystemUpgradeMessage getmSystemUpgradeMessage() {
		return mSystemUpgradeMessage;
	}

	/**
	 * Same sum as getUnReadChatCount.
	 */
	public int getmTotalUnReadMsgNum() {
		int result = 0;
		for (ConversationItem item : mHisChatMsgInfoMap.values()) {
			result += item.getUnreadCount();
		}
		return result;
	}

	/**
	 * Sets msg_display to 0 without deleting, so the group drops out of getHisMessageInfo while
	 * getChatMsgByChatWith still returns its rows. A message saved later is stored with
	 * msg_display 1 and becomes the group's latest row, which brings the group back.
	 */
	public boolean hideMsgByGroupKey(String groupKey) {
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);
		ContentValues values = new ContentValues();
		values.put("msg_display", 0);
		int count = sqliteTemplate.update("msg_table", values, "msg_group_key=?", new String[] { groupKey });
		if (count > 0) {
			mHisChatMsgInfoMap.remove(groupKey);
			AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_MESSAGE);
		}
		return count <= 0 ? false : true;
	}

	/**
	 * True only when a stored offline message carries a device token different from this device's.
	 */
	public boolean isOfflineByOtherLogin() {
		boolean result = false;
		if (mSystemOfflineMessage != null) {
			String deviceToken = mSystemOfflineMessage.getDeviceToken();
			if (deviceToken != null && !deviceToken.equals(SysApplication.getDeviceToken())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Marks read every non-SYSTEM row plus SYSTEM rows of content type INVITE, REMIND or APPLY;
	 * other system rows keep their status. Afterwards every cached summary count is set to 0.
	 */
	public void neglectAllMsg() {
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);
		ContentValues values = new ContentValues();
		values.put("msg_status", MessageStatus.READ.getValue());
		sqliteTemplate.update(
				"msg_table",
				values,
				"msg_type != ? or msg_content_type == ? or msg_content_type == ? or msg_content_type == ?",
				new String[] { MessageType.SYSTEM.getValue(), MessageContentType.INVITE.getValue(),
						MessageContentType.REMIND.getValue(), MessageContentType.APPLY.getValue() });
		for (ConversationItem item : mHisChatMsgInfoMap.values()) {
			item.setUnreadCount(0);
		}
		AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_MESSAGE);
	}

	/**
	 * After the table update, every cached event is set to READ, even when no row changed.
	 */
	public void readAllBisEventMsg() {
		readMessageByType(MessageContentType.BISEVENT);
		for (SystemBisEventMessage message : mBisEvents.values()) {
			message.setMessageStatus(MessageStatus.READ);
		}
	}

	/**
	 * Marks the group's unread applies read in the cache and then in one table update built from
	 * their ids. The apply signal goes out whenever the group has cached applies.
	 */
	public void readApplyMsgByGroupId(String groupId) {
		if (JidUtils.isEmptyValue(groupId)) {
			return;
		}
		List<SystemApplyMessage> result = getApplyMsgById(groupId);
		if (result != null && result.size() > 0) {
			StringBuffer applyId = new StringBuffer();
			for (int i = 0; i < result.size(); i++) {
				SystemApplyMessage applyMsg = result.get(i);
				if (applyMsg.getMessageStatus() == MessageStatus.UNREAD) {
					if (applyId.length() > 0) {
						applyId.append(" or ");
					}
					applyId.append("msg_id = " + applyMsg.getId());
					applyMsg.setMessageStatus(MessageStatus.READ);
				}
			}
			// With every apply already read there is no condition, and the update is skipped.
			if (applyId.length() > 0) {
				SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);
				ContentValues values = new ContentValues();
				values.put("msg_status", MessageStatus.READ.getValue());
				sqliteTemplate.update("msg_table", values, applyId.toString(), new String[] {});
			}
			AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_APPLY_MESSAGE);
		}
	}

	/**
	 * Any update result of 0 or more counts as success, so the cached event turns READ even when
	 * no row matched.
	 */
	public void readBisEventMsgByForumId(String forumId) {
		if (forumId != null) {
			SystemBisEventMessage message = mBisEvents.get(forumId);
			if (message != null) {
				SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);
				ContentValues values = new ContentValues();
				values.put("msg_status", MessageStatus.READ.getValue());
				if (sqliteTemplate.update("msg_table", values, "msg_id=?", new String[] { message.getId() }) >= 0) {
					message.setMessageStatus(MessageStatus.READ);
					AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_BISEVENT_MESSAGE);
				}
			}
		}
	}

	/**
	 * Changes only unread rows. The cached summary is zeroed, and AppCache is signalled, only when
	 * rows changed and the conversation has a summary.
	 */
	public void readChatMsgByChatWith(String chatWith, MessageType messageType) {
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);
		ContentValues values = new ContentValues();
		values.put("msg_status", MessageStatus.READ.getValue());
		String groupKey = getGroupKey(chatWith, messageType);
		int count = sqliteTemplate.update("msg_table", values,
				"msg_group_key=? and msg_type=? and msg_status=?",
				new String[] { groupKey, messageType.getValue(), MessageStatus.UNREAD.getValue() });
		if (count > 0) {
			if (mHisChatMsgInfoMap.containsKey(groupKey)) {
				mHisChatMsgInfoMap.get(groupKey).setUnreadCount(0);
				AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_MESSAGE);
			}
		}
	}

	/**
	 * Marks every row of the content type read, then zeroes its SYSTEM summary and the cached
	 * offline or upgrade message's status. AppCache is signalled through onMessageChanged, but
	 * only when rows changed.
	 */
	public void readMessageByType(MessageContentType contentType) {
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);
		ContentValues values = new ContentValues();
		values.put("msg_status", MessageStatus.READ.getValue());
		int count = sqliteTemplate.update("msg_table", values, "msg_content_type=?",
				new String[] { contentType.getValue() });
		if (count > 0) {
			String groupKey = getGroupKey(contentType.getValue(), MessageType.SYSTEM);
			if (mHisChatMsgInfoMap.containsKey(groupKey)) {
				mHisChatMsgInfoMap.get(groupKey).setUnreadCount(0);
			}
			switch (contentType) {
			case OFFLINE:
				if (mSystemOfflineMessage != null) {
					mSystemOfflineMessage.setMessageStatus(MessageStatus.READ);
				}
				break;
			case UPGRADE:
				if (mSystemUpgradeMessage != null) {
					mSystemUpgradeMessage.setMessageStatus(MessageStatus.READ);
				}
				break;
			default:
				break;
			}
			onMessageChanged(contentType);
		}
	}

	/**
	 * Equals readMessageByType(UPGRADE) except that the SYSTEM summary count is left alone.
	 */
	public void readSystemUpgradeMsg() {
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);
		ContentValues values = new ContentValues();
		values.put("msg_status", MessageStatus.READ.getValue());
		int count = sqliteTemplate.update("msg_table", values, "msg_content_type=?",
				new String[] { MessageContentType.UPGRADE.getValue() });
		if (count > 0) {
			if (mSystemUpgradeMessage != null) {
				mSystemUpgradeMessage.setMessageStatus(MessageStatus.READ);
			}
			onMessageChanged(MessageContentType.UPGRADE);
		}
	}

	/**
	 * Removes one registration; a listener added twice stays registered once.
	 */
	public void removeMessageListener(MessageListener listener) {
		mMessageListeners.remove(listener);
	}

	/**
	 * Synchronized so that the insert and the max(msg_id) read-back of one call are not
	 * interleaved with another save on this instance. A message whose content is invalid is stored
	 * without msg_content. getToUser must not be null.
	 */
	public synchronized XMessage saveMessage(XMessage message) {
		Logger.logDebug(TAG, "saveMessage");
		XMessage savedMessage = null;
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, true);
		ContentValues value = new ContentValues();
		String content = message.getContent();
		// Content counts as invalid when it is null or, once trimmed, empty, "null", "undefined"
		// in any case, or equal to a fixed literal.
		boolean isvalid = !(content == null || "".equals(content.toString().trim())
				|| "null".equalsIgnoreCase(content.toString().trim())
				|| "undefined".equalsIgnoreCase(content.toString().trim()) || "请选择...".equals(content.toString().trim()));
		if (isvalid) {
			String text = message.getContent();
			// Content that is null-like or equal to a second fixed literal is stored as an empty
			// string.
			if (text == null || text.equalsIgnoreCase("null") || text.trim().equals("") || text.trim().equals("－请选择－")) {
				text = "";
			}
			// Drops a leading "null"; "nullHello" is stored as "Hello".
			if (text.startsWith("null")) {
				text = text.substring(4, text.length());
			}
			value.put("msg_content", text.trim());
		}
		if (message.getFromUser() != null) {
			value.put("msg_from", message.getFromUser().getUid());
		}
		value.put("msg_to", message.getToUser().getUid());
		value.put("msg_time", message.getSendTime());
		value.put("msg_status", message.getMessageStatus().getValue());
		value.put("msg_content_type", message.getMessageContentType().getValue());
		value.put("msg_type", message.getMessageType().getValue());
		value.put("msg_display", 1);
		value.put("msg_other", Utils.json(message.getExtraProperty()));
		// The group key written here is what the conversation queries and counts group and filter
		// on.
		value.put("msg_group_key", getGroupKey(message));
		long idx = sqliteTemplate.insert("msg_table", value);
		// A negative insert result skips the read-back and listeners, and null is returned.
		if (idx >= 0) {
			// The plain columns come from the row with the highest msg_id, taken as the row just
			// inserted so the returned message carries its stored id.
			String sql = "select *, max(msg_id) from msg_table";
			savedMessage = sqliteTemplate.queryForObject(new RowMapper<XMessage>() {

				@Override
				public XMessage mapRow(Cursor cursor, int rowNum) {
					return readFromCursor(cursor);
				}

			}, sql, new String[] {});
			onMessageSaved(savedMessage);
			notifyMessageAdded(savedMessage);
		}
		// Released on both paths, after the read-back.
		sqliteTemplate.release();
		return savedMessage;
	}

	/**
	 * update message send time and extra properties
	 */
	public void updateMessage(XMessage message) {
		// Writes only the send time and msg_other, keyed by message id. Listeners hear of it only
		// when a row changed, and AppCache is not signalled.
		Logger.logDebug(TAG, "updateMessage");
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, false);

		ContentValues value = new ContentValues();
		value.put("msg_time", message.getSendTime());
		value.put("msg_other", Utils.json(message.getExtraProperty()));

		int row = sqliteTemplate.update("msg_table", value, "msg_id=?", new String[] { message.getId() });

		if (row > 0) {
			notifyMessageUpdated(message);
		}

	}

	/**
	 * 更新语音消息的播放状态
	 * 
	 * @param id
	 * @param isPlayed
	 * @return true if successful
	 */
	public boolean updateVoiceMsgStatusByMsgId(String id, boolean isPlayed) {
		// An id of "-1" returns false without a query.
		if (id.equals("-1")) {
			return false;
		}
		SQLiteTemplate sqliteTemplate = SQLiteTemplate.getInstance(mContext, mUid, true);
		// The stored row is rebuilt with readFromCursor and cast to ChatVoiceMessage, so the id
		// must belong to a voice message.
		ChatVoiceMessage message = (ChatVoiceMessage) sqliteTemplate.queryForObject(new RowMapper<XMessage>() {

			@Override
			public XMessage mapRow(Cursor cursor, int rowNum) {
				return readFromCursor(cursor);
			}

		}, "select * from msg_table where msg_id=?", new String[] { id + "" });
		// A message no longer stored has nothing to update.
		if (message == null) {
			sqliteTemplate.release();
			return false;
		}
		// The played flag lives in the extra properties, so the whole msg_other JSON is rewritten
		// below.
		message.setPlayed(isPlayed);

		ContentValues value = new ContentValues();
		value.put("msg_other", Utils.json(message.getExtraProperty()));
		int affectedNum = sqliteTemplate.update("msg_table", value, "msg_id=?", new String[] { id + "" });
		sqliteTemplate.release();
		// True only when the update matched at least one row; the template is released on each
		// return path.
		return affectedNum > 0;
	}

}
