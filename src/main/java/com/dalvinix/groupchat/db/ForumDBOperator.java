/*
 * Stores each user's groups in two tables and keeps an in-memory map of them. The "forum" table
 * holds each group as JSON keyed by forum_id. The "forum_relation" table links a forum_id to a
 * relation type (chat, apply or invite), with a numeric forum_tag that serves as a time. A single
 * shared operator is rebuilt whenever the logged-in uid changes. Building it first deletes forum
 * rows that have no relation, then loads the remaining rows into the map. Relation queries resolve
 * every id through getForumById, which reads the map before the table, and successful writes to
 * the forum table also update the map.
 */
package com.dalvinix.groupchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.model.ForumEntry;
import com.dalvinix.groupchat.model.ForumRelationType;
import com.dalvinix.groupchat.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小组信息表数据库操作类
 */
public class ForumDBOperator {

	private static final String TAG = "ForumDBOperator";

	/**
	 * The one shared instance, bound to the uid it was built for; getInstance replaces it when the
	 * current user's uid differs.
	 */
	private static ForumDBOperator mOperator;
	private Context mContext;
	private String mUid;
	/**
	 * Parsed forums keyed by id, filled at construction, on cache misses in getForumById and on
	 * successful writes; this class only adds or overwrites entries and never removes them.
	 */
	Map<String, Forum> mForumCache = new HashMap<String, Forum>();

	private ForumDBOperator(Context context, String uid) {
		Logger.logDebug(TAG, "ForumDBOperator");
		mUid = uid;
		mContext = context;
		// The cleanup must run before the cache load, so deleted orphan rows never enter the map.
		clearUnuseForum();// 清理无用的小组
		initForumCache();// 初始化小组缓存
	}

	public static synchronized ForumDBOperator getInstance() {
		String curUid = AppCache.instance().getCurUser().getUid();
		// A change of account yields a fresh operator for that uid, which reruns the orphan
		// cleanup and the cache load against that user's data.
		if (mOperator == null || !mOperator.mUid.equals(curUid)) {
			mOperator = new ForumDBOperator(SysApplication.getInstance(),
					curUid);
		}
		return mOperator;
	}

	/**
	 * 根据类型读取所有小组
	 * 
	 * @param type
	 * @return
	 */
	private List<Forum> getForumsByType(ForumRelationType type) {
		List<Forum> result;
		if (type == null) {
			Logger.logError(TAG, "getForumsByType error : type == null");
			result = new ArrayList<Forum>();
		} else {
			// Newest first by forum_tag; only ids are read from the relation row, and each one is
			// resolved through getForumById.
			String sql = "select * from forum_relation where forum_type = ? order by forum_tag desc";
			result = SQLiteTemplate.getInstance(mContext, mUid, false)
					.queryForList(new SQLiteTemplate.RowMapper<Forum>() {

						@Override
						public Forum mapRow(Cursor cursor, int index) {
							String forumId = cursor
									.getString(cursor
											.getColumnIndex("forum_id"));
							return getForumById(forumId);
						}
					}, sql, new String[] { type.getCode() });
		}
		return result;
	}

	
	/**
	 * 初始化小组缓存
	 */
	private void initForumCache(){
		String sql = "select * from forum";
		// The list that queryForList builds is thrown away; only the side effect of filling
		// mForumCache matters.
		SQLiteTemplate.getInstance(mContext, mUid, false).queryForList(new SQLiteTemplate.RowMapper<Forum>() {
			public Forum mapRow(Cursor cursor, int index) {
				Forum forum = Utils.parse(
						cursor.getString(cursor
								.getColumnIndex("forum_json")),
						Forum.class);
				mForumCache.put(forum.getId(), forum);
				return forum;
			}
		}, sql, new String[0]);
	}
	
	/**
	 * 清理无用的小组<br/>
	 * 无用的小组：如果该小组存在于小组表中，但不存在于关系表中，就是无用小组
	 */
	public void clearUnuseForum() {
		// This method takes its template with a true flag, unlike the other methods, and releases
		// it at the end.
		SQLiteTemplate tpl = SQLiteTemplate.getInstance(mContext, mUid, true);
		String sql = "select distinct forum_id from forum_relation";
		List<String> relationIds = tpl.queryForList(new SQLiteTemplate.RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor
						.getColumnIndex("forum_id"));
			}
		}, sql, new String[0]);

		String sql2 = "select forum_id from forum";
		List<String> ids = tpl.queryForList(new SQLiteTemplate.RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor
						.getColumnIndex("forum_id"));
			}
		}, sql2, new String[0]);

		// ids中扣除relationIds,就是无用的小组id集合
		ids.removeAll(relationIds);

		// Example: forum holds ids [a, b, c] and forum_relation holds [a, c], so after removeAll
		// ids is [b] and one delete runs, for b.
		for (int i = 0; i < ids.size(); i++) {
			int n = tpl.deleteByCondition("forum",
					"forum_id = ?",
					new String[] { ids.get(i) });
			if (n > 0) {
				Logger.logDebug(TAG, "clearUnuserForum delete " + ids.get(i));
			}
		}
		tpl.release();
	}

	/**
	 * 删除某条申请类型的关系
	 * 
	 * @param id
	 *            申请id
	 * @return
	 */
	public boolean deleteApplyRelation(String id,boolean isNotify) {
		// Returns false when no matching row existed, but the notification is still sent whenever
		// isNotify is true.
		boolean result = deleteForumRelationFromDB(id, ForumRelationType.APPLY);
		if (isNotify)
			AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_APPLY_FORUM_RELATION);
		return result;
	}

	/**
	 * 删除某条聊天类型的关系
	 * 
	 * @param id
	 *            小组id
	 * @return
	 */
	public boolean deleteChatRelation(String id,boolean isNotify) {
		boolean result = deleteForumRelationFromDB(id, ForumRelationType.CHAT);
		if (isNotify)
			AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_CHAT_FORUM_RELATION);
		return result;
	}

	/**
	 * 删除某条邀请类型的关系
	 * 
	 * @param id
	 *            邀请id
	 * @return
	 */
	public boolean deleteInviteRelation(String id) {
		// Unlike the apply and chat deletes, this one never sends a cache notification.
		return deleteForumRelationFromDB(id, ForumRelationType.INVITE);
	}

	/**
	 * 删除一条小组关系数据
	 * 
	 * @param id
	 * @param type
	 * @return
	 */
	private boolean deleteForumRelationFromDB(String id, ForumRelationType type) {
		// False when id or type is null, or when the delete matched no row; true when at least one
		// row was removed.
		boolean result = true;
		if (id != null && type != null) {
			SQLiteTemplate tpl = SQLiteTemplate.getInstance(mContext, mUid,
					false);
			int n = tpl.deleteByCondition("forum_relation",
					"forum_id = ? and forum_type = ?",
					new String[] { id, type.getCode() });
			if (n <= 0) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 读取所有聊天及申请类型的小组列表,用于小组列表
	 * 
	 * @return
	 */
	public List<ForumEntry> getAllGroup() {
		// Returns chat and apply rows together with no ordering. A relation whose forum can't be
		// resolved throws and aborts the whole list. forum_tag is copied only for apply rows; chat
		// rows store the forum's ctime there instead (see insertChatRelation).
		String sql = "select * from forum_relation where forum_type in ( ?, ?)";
		List<ForumEntry> result = SQLiteTemplate.getInstance(mContext, mUid,
				false).queryForList(
				new SQLiteTemplate.RowMapper<ForumEntry>() {

					@Override
					public ForumEntry mapRow(Cursor cursor, int index) {
						String forumId = cursor
								.getString(cursor
										.getColumnIndex("forum_id"));
						long time = cursor
								.getLong(cursor
										.getColumnIndex("forum_tag"));
						ForumRelationType type = ForumRelationType
								.fromCode(cursor
										.getString(cursor
												.getColumnIndex("forum_type")));
						Forum forum = getForumById(forumId);
						if (forum == null)
							throw new RuntimeException("forum == null");
						ForumEntry entry = new ForumEntry(forum, type);
						if (type == ForumRelationType.APPLY) {
							entry.setTime(time);
						}
						return entry;
					}
				},
				sql,
				new String[] { ForumRelationType.CHAT.getCode(),
						ForumRelationType.APPLY.getCode() });
		return result;
	}

	/**
	 * 读取所有的申请小组
	 * 
	 * @return
	 */
	public List<Forum> getApplyForums() {
		return getForumsByType(ForumRelationType.APPLY);
	}

	/**
	 * 读取所有的聊天（属于自己的）小组
	 * 
	 * @return
	 */
	public List<Forum> getChatForums() {
		return getForumsByType(ForumRelationType.CHAT);
	}
	
	/**
	 * 根据小组id读取小组实体
	 * 
	 * @param forumId
	 * @return 如果不存在，返回null
	 */
	public Forum getForumById(String forumId) {
		/* 优先从缓存读取 */
		if(mForumCache.containsKey(forumId)){
			// A cache hit returns without touching the database.
			return mForumCache.get(forumId);
		}
		// On a miss, a parsed row is cached so later calls skip the query; an id with no row is
		// not cached and is queried again on every call.
		String sql = "select * from forum where forum_id = ?";
		Forum result = SQLiteTemplate.getInstance(mContext, mUid, false)
				.queryForObject(new SQLiteTemplate.RowMapper<Forum>() {

					@Override
					public Forum mapRow(Cursor cursor, int index) {
						Forum forum = Utils.parse(
								cursor.getString(cursor
										.getColumnIndex("forum_json")),
								Forum.class);
						if(forum!=null){
							mForumCache.put(forum.getId(), forum);
						}
						return forum;
					}
				}, sql, new String[] { forumId });
		return result;
	}
	
	/**
	 * 根据类型读取当天所有的小组
	 * 
	 * @param type
	 * @return
	 */
	public List<Forum> getTodayForumsByType(ForumRelationType type) {
		List<Forum> result;
		if (type == null) {
			Logger.logError(TAG, "getForumsByType error : type == null");
			result = new ArrayList<Forum>();
		} else {
			// The comparison is strict, so a relation tagged exactly at the start of today is left
			// out.
			long time = ServerClock.getTodayStartTime();
			String sql = "select * from forum_relation where forum_type = ? and forum_tag > ?";
			result = SQLiteTemplate.getInstance(mContext, mUid, false)
					.queryForList(new SQLiteTemplate.RowMapper<Forum>() {

						@Override
						public Forum mapRow(Cursor cursor, int index) {
							String forumId = cursor
									.getString(cursor
											.getColumnIndex("forum_id"));
							return getForumById(forumId);
						}
					}, sql, new String[] { type.getCode(), String.valueOf(time) });
		}
		return result;
	}

	/**
	 * 插入一条申请类型的关系数据
	 * 
	 * @param id
	 */
	public void insertApplyRelation(String id,boolean isNotify) {
		if (id != null) {
			// Apply relations are tagged with the server's current time. The notification fires
			// only when a new row was inserted, so applying twice to the same group notifies once.
			if (insertForumRelationToDB(id, ForumRelationType.APPLY,
					ServerClock.getInstance().getCurrentTime()) && isNotify) {
				AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_APPLY_FORUM_RELATION);
			}
		}
	}

	/**
	 * 插入一条聊天类型的关系数据
	 * 
	 * @param forum
	 */
	public void insertChatRelation(Forum forum,boolean isNotify) {
		if (forum != null) {
			// Chat relations are tagged with the forum's creation time, which getAllGroup and the
			// ordered queries then read back as forum_tag.
			if (insertForumRelationToDB(forum.getId(), ForumRelationType.CHAT,
					Long.valueOf(forum.getCtime())) && isNotify) {
				AppCache.instance().notifyCacheChanged(AppCache.WHAT_UPDATE_CHAT_FORUM_RELATION);
			}
		}
	}

	/**
	 * 插入一条邀请类型的关系数据
	 * 
	 * @param id
	 */
	public void insertInviteRelation(String id) {
		if (id != null) {
			// Invite relations carry a tag of 0, so getTodayForumsByType never returns them.
			insertForumRelationToDB(id, ForumRelationType.INVITE, 0);
		}
	}

	/**
	 * 插入一条小组关系数据
	 * 
	 * @param id
	 * @param type
	 * @param time
	 */
	private boolean insertForumRelationToDB(String id, ForumRelationType type,
			long time) {
		boolean result = false;
		if (id != null && type != null) {
			// Checks for the pair first, so this path stores at most one row per (id, type); an
			// existing pair returns false and nothing is written.
			if (!isRelationExist(id, type)) { // 若关系不存在，则插入一条数据，若已存在则不存储到数据库中
				SQLiteTemplate tpl = SQLiteTemplate.getInstance(mContext, mUid,
						false);
				ContentValues cv = new ContentValues();
				cv.put("forum_id", id);
				cv.put("forum_type", type.getCode());
				cv.put("forum_tag", time);
				long n = tpl.insert("forum_relation", cv);
				if (n >= 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 判断小组是否存在
	 * 
	 * @param id
	 *            小组id
	 * @return
	 */
	public boolean isForumExist(String id) {
		SQLiteTemplate sqLiteTemplate = SQLiteTemplate.getInstance(mContext,
				mUid, false);
		return sqLiteTemplate.isExistsByField("forum",
				"forum_id", id);
	}

	/**
	 * 判断关系是否存在
	 * 
	 * @param id
	 *            关系id
	 * @return
	 */
	public boolean isRelationExist(String id, ForumRelationType type) {
		SQLiteTemplate sqLiteTemplate = SQLiteTemplate.getInstance(mContext,
				mUid, false);
		// The condition is built as one string instead of bound arguments, so the id is quoted
		// with DatabaseUtils.sqlEscapeString before it is joined in.
		return sqLiteTemplate.isExistsByCondition(
				"forum_relation", "forum_id = "
						+ (id == null ? "null" : DatabaseUtils.sqlEscapeString(id))
						+ " and forum_type = "
						+ type.getCode());
	}

	/**
	 * 把一条小组信息插入、或替换到小组表中
	 * 
	 * @param forum
	 *            小组实体
	 * @param isFull
	 *            是否是全量数据
	 * @return 插入成功返回true,否则返回false
	 */
	public boolean insertOrReplaceForumToDB(Forum forum, boolean isFull) {
		boolean result = false;
		if (forum == null) {
			Logger.logError(TAG, "insertOrReplaceForumToDB error : forum == null");
		} else if (isFull || isReplace(forum)) {
			// 如果是全量数据，或满足替换条件，则替换已存在的小组
			SQLiteTemplate tpl = SQLiteTemplate.getInstance(mContext, mUid,
					false);
			// Runs only when isFull is set or isReplace allows it. The map is updated when replace
			// returns n >= 0, but the method reports true only for n > 0.
			ContentValues cv = new ContentValues();
			cv.put("forum_id", forum.getId());
			cv.put("forum_json", Utils.json(forum));
			long n = tpl.replace("forum", cv);
			if (n >= 0) {
				mForumCache.put(forum.getId(), forum);
				Logger.logDebug(TAG,
						"insertOrReplaceForumToDB : replace " + forum.getId());
			}
			if (n > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 把一条小组信息更新到小组表中
	 * 
	 * @param forum
	 *            小组实体
	 * @return 更新成功返回true,否则返回false
	 */
	public boolean updateForumToDB(Forum forum) {
		boolean result = false;
		if (forum != null) {
			// 更新已存在的小组
			SQLiteTemplate tpl = SQLiteTemplate.getInstance(mContext, mUid,
					false);
			ContentValues cv = new ContentValues();
			cv.put("forum_json", Utils.json(forum));
			// Only updates an existing row. When no row has this id, n is 0, so nothing is
			// inserted, the map is left unchanged and false is returned.
			long n = tpl.update("forum", cv,
					"forum_id = ?",
					new String[] { forum.getId() });
			if (n > 0) {
				mForumCache.put(forum.getId(), forum);
				Logger.logDebug(TAG, "updateForumToDB : update " + forum.getId());
			}
			if (n > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断一个小组的数据是否能替换数据库中的数据
	 * 
	 * @param forum
	 * @return 能替换数据库中的数据返回true，否则返回false
	 */
	private boolean isReplace(Forum forum) {
		boolean result = false;
		if (forum != null) {
			// The old copy comes through getForumById, so a cached copy is compared without a
			// query.
			Forum old = getForumById(forum.getId());
			if (old == null) { // 数据库中没有此小组，则返回true
				return true;
			}
			long oldMtime = old.getMtimeValue();
			long newMtime = forum.getMtimeValue();
			// 如果原数据的wishId长度为3，则替换原有的数据
			boolean isInviteOrRefuseing = old.getWishId().length() == 3;
			// 如果新数据的修改时间比老的数据的修改时间要晚，则替换已存在的数据
			boolean isNewStill = newMtime > oldMtime;
			// 如果新数据的修改时间等于老的数据的修改时间，老的数据不是全量的,而新的数据是全量的，则替换已存在的数据
			boolean isHalfAndFull = (newMtime == oldMtime && !old.isFullInfo() && forum.isFullInfo());

			// Examples: old mtime 100 and new mtime 120 gives replace. Both at 100 with old
			// partial and new full gives replace. Both at 100 and both full gives no replace,
			// unless the old wishId has length 3.
			if (isInviteOrRefuseing || isNewStill || isHalfAndFull) {
				result = true;
			}
		}
		return result;
	}

}
