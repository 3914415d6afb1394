/*
 * Keeps an in-memory map of User objects in step with a "user" table whose rows hold a uid and the
 * user's JSON. getInstance hands out one shared operator and rebuilds it, reloading every row into
 * the map, whenever the current user's uid changes. Reads check the map first and fall back to the
 * table, caching what they find. Writes go through SQLiteTemplate without a transaction, so each
 * call releases its connection when done. isReplace compares modification times to decide whether
 * an incoming copy should overwrite the stored one.
 */
package com.dalvinix.groupchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDBOperator {
	private static final String TAG = "UserDBOperator";
	/**
	 * Keyed by uid and filled at construction and by every successful read or write; nothing here
	 * removes entries.
	 */
	Map<String,User> mUserCache = new HashMap<>();
	private Context mContext;
	private String mUid;
	private static UserDBOperator mOperator;
	private UserDBOperator(Context context, String uid){
		Logger.logInfo(TAG, "UserDBOperator");
		mUid = uid;
		mContext = context;
		initUserCache();
	}
	
	/**
	 * Synchronized so concurrent callers share one instance; switching accounts builds a new
	 * operator with its own cache and database.
	 */
	public static synchronized UserDBOperator getInstance(){
		String uid = AppCache.instance().getCurUser().getUid();
		if(mOperator == null || !mOperator.mUid.equals(uid)){
			mOperator = new UserDBOperator(SysApplication.getInstance(), uid);
		}
		return mOperator;
	}
	
	private void  initUserCache(){
		SQLiteTemplate.getInstance(mContext, mUid, false)
		.queryForList( new SQLiteTemplate.RowMapper<User>(){

			@Override
			public User mapRow(Cursor rs, int pos) {
					// The cache is filled as a side effect of mapping each row; the list
					// queryForList returns is discarded.
					String json = rs.getString(rs.getColumnIndex("user_json"));
					User user = Utils.parse(json, User.class);
					mUserCache.put(user.getUid(), user);
				return user;
			}

		}, "select * from user",new String[0]);
	}

	private boolean isReplace(User user){
		if(user != null){
			User existUser = getUserById(user.getUid());
			if(existUser == null){
				return true;
			}else{
				// Both mtimes are parsed as longs, so a non-numeric value throws. Example: stored
				// 100 and incoming 101 means replace; both 100 means replace only if the incoming
				// copy is full info and the stored one is not; incoming 99 falls through to the
				// next check.
				long existMtime = Long.parseLong(existUser.getMtime());
				long userMtime = Long.parseLong(user.getMtime());
				if(userMtime > existMtime
						|| (userMtime == existMtime && !existUser.isFullInfo() && user.isFullInfo())){
					return true;
				}
				if(existUser.getWishList().size()>0 && existUser.getWishList().get(0).getId().length() == 3){
					return true;
				}
			}
		}
		return false;
	}
	
	
	public User getUserById(String uid){
		if(mUserCache.containsKey(uid)){
			return mUserCache.get(uid);
		}else{
			// On a cache miss this returns the first matching row, or null when none exists; a
			// parsed user is cached for later calls.
			return SQLiteTemplate.getInstance(mContext, mUid, false)
					.queryForObject( new SQLiteTemplate.RowMapper<User>(){

						@Override
						public User mapRow(Cursor rs, int pos) {
							String json = rs.getString(rs.getColumnIndex("user_json"));
							User user = Utils.parse(json, User.class);
							if(user != null){
								mUserCache.put(user.getUid(), user);
							}
							return user;
						}

					}, "select * from user where user_uid = ?",new String[]{uid});
		}
	}
	
	public void insertOrReplaceUserToDB(User user,boolean force) {
		if (user == null) {
			Logger.logError(TAG, "insertOrReplaceUserToDB error : user == null");
			return;
		}
		// force = true writes without the freshness check.
		if(force || isReplace(user)){
			long nRet = 0;
			SQLiteTemplate uDb = SQLiteTemplate.getInstance(mContext, mUid, false);
			ContentValues cv = new ContentValues();
			cv.put("user_uid", user.getUid());
			cv.put("user_json", Utils.json(user));
			nRet = uDb.replace("user", cv);
			// replace returns -1 when SQLiteTemplate catches an error, so the cache is only
			// updated after a write that did not fail.
			if (nRet >= 0) {
				mUserCache.put(user.getUid(), user);
				Logger.logInfo(TAG, "insertOrReplaceUserToDB : insert " + user.getUid());
			}
		}
	}

	public void insertUsers(List<User> userList,int cate) {
		if (userList == null) {
			Logger.logError(TAG, "insertUsersByType error : users == null");
			return;
		}
		SQLiteTemplate uDb = SQLiteTemplate.getInstance(mContext, mUid, false);
		if (userList.size() > 0) {
			StringBuffer sbSql = new StringBuffer();
			List<Object> argList = new ArrayList<Object>();
			for (int i = 0; i < userList.size(); i++) {
				// The current user and stale entries are skipped. Kept users are joined into one
				// statement: "select ?, ? union all select ?, ?" for two users, with four
				// arguments. Each is cached as it is added, before the statement runs. A statement
				// holds at most 200 users, within SQLite's limits on selects and arguments.
				if (!AppCache.instance().isMe(userList.get(i).getUid()) && isReplace(userList.get(i))) {
					if (sbSql.length() == 0) {
						sbSql.append("insert or replace into user(user_uid,user_json)");
						sbSql.append(" select ?");
						sbSql.append(", ?");
					} else {
						sbSql.append(" union all select ?");
						sbSql.append(", ?");
					}
					argList.add(userList.get(i).getUid());
					argList.add(Utils.json(userList.get(i)));
					mUserCache.put(userList.get(i).getUid(), userList.get(i));
					if (argList.size() == 400) {
						uDb.execSQL(sbSql.toString(), argList.toArray());
						sbSql.setLength(0);
						argList.clear();
					}
				}
			}
			// Runs whatever is left after the 200-user batches; for example, 450 kept users give
			// statements of 200, 200 and 50.
			if (argList.size() > 0) {
				uDb.execSQL(sbSql.toString(), argList.toArray());
			}
		}
		// Logs the size of the input list, not the number of users actually written.
		Logger.logInfo(TAG, "insertUsersByType \uff1a " + userList.size());
	}

	/**
	 * Always checks the table directly and ignores the cache.
	 */
	public boolean isUserExist(String uid) {
		return SQLiteTemplate.getInstance(mContext, mUid, false)
				.isExistsByField("user", "user_uid", uid);
	}

	public void updateUserToDB(User user) {
		if (user == null) {
			Logger.logError(TAG, "updateUserToDB error : user == null");
			return;
		}
		int nRet = 0;
		SQLiteTemplate uDb = SQLiteTemplate.getInstance(mContext, mUid, false);

		ContentValues cv = new ContentValues();
		cv.put("user_json", Utils.json(user));
		nRet = uDb.update("user", cv, "user_uid = ?", new String[] { user.getUid() });
		// update yields 0 both when no row has this uid and when an error was logged, so the cache
		// is updated in those cases too.
		if (nRet >= 0) {
			mUserCache.put(user.getUid(), user);
			Logger.logInfo(TAG, "updateUserToDB : update " + user.getUid());
		}
	}

}
