/*
 * Stores event objects as JSON in the current user's event table, in two kinds of rows. Temporary
 * rows are added one at a time and stamped with server time, while normal rows hold cached list
 * pages with tag 0. getInstance keeps one operator per current uid, and its constructor trims
 * temporary rows to the newest 50 and loads every row into an id map that getEventById reads.
 * Methods that take the SQLiteTemplate with true call release when done.
 */
package com.dalvinix.groupchat.db;

import static com.dalvinix.groupchat.db.DataBaseHelper.DOUBAN_EVENT_ID;
import static com.dalvinix.groupchat.db.DataBaseHelper.DOUBAN_EVENT_JSON;
import static com.dalvinix.groupchat.db.DataBaseHelper.DOUBAN_EVENT_TABLE;
import static com.dalvinix.groupchat.db.DataBaseHelper.DOUBAN_EVENT_TAG;
import static com.dalvinix.groupchat.db.DataBaseHelper.DOUBAN_EVENT_TYPE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.model.GroupType;
import com.dalvinix.groupchat.model.douban.DoubanEvent;
import com.dalvinix.groupchat.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubanEventDBOperator {
    private static final String TAG = "DoubanEventDBOperator";

    private static DoubanEventDBOperator mOperator;
    /**
     * Id-to-event map read by getEventById. It is filled at construction and by
     * insertTemporaryEventToDB, and the normal-list methods never change it.
     */
    private Map<String, DoubanEvent> mDoubanEventCache = new HashMap<String, DoubanEvent>();
    private String mUid;
    private Context mContext;

    private DoubanEventDBOperator(Context context, String uid) {
        Logger.logInfo(TAG, "DoubanEventDBOperator");
        mUid = uid;
        mContext = context;
        initCacheEvents();
    }

    public static synchronized DoubanEventDBOperator getInstance() {
        String uid = AppCache.instance().getCurUser().getUid();
        // A change of current user builds a new operator, which reloads the map from that user's
        // database.
        if (mOperator == null || !mOperator.mUid.equals(uid)) {
            mOperator = new DoubanEventDBOperator(SysApplication.getInstance(), uid);
        }
        return mOperator;
    }

    /**
     * Returns null for an id that was never loaded or inserted through this operator.
     */
    public DoubanEvent getEventById(String eventId) {
        return mDoubanEventCache.get(eventId);
    }

    /**
     * Parses the JSON of every normal row, in no set order since the query has no ORDER BY.
     */
    public List<DoubanEvent> getNormalCacheEvents() {
        SQLiteTemplate operator = SQLiteTemplate.getInstance(mContext, mUid, false);
        return operator.queryForList(new SQLiteTemplate.RowMapper<DoubanEvent>() {
            @Override
            public DoubanEvent mapRow(Cursor cursor, int rowNum) {
                return Utils.parse(cursor.getString(cursor.getColumnIndex(DOUBAN_EVENT_JSON)), DoubanEvent.class);
            }
        }, "select * from " + DOUBAN_EVENT_TABLE + " where " + DOUBAN_EVENT_TYPE + " = ?",
                new String[]{GroupType.NORMAL.getValue()});
    }

    public void initCacheEvents() {
        SQLiteTemplate operator = SQLiteTemplate.getInstance(mContext, mUid, true);
        List<DoubanEvent> temporaryCacheEvents = operator.queryForList(new SQLiteTemplate.RowMapper<DoubanEvent>() {
            @Override
            public DoubanEvent mapRow(Cursor cursor, int rowNum) {
                return Utils.parse(cursor.getString(cursor.getColumnIndex(DOUBAN_EVENT_JSON)), DoubanEvent.class);
            }
        }, "select * from " + DOUBAN_EVENT_TABLE + " where " + DOUBAN_EVENT_TYPE + " = ? order by " + DOUBAN_EVENT_TAG + " desc",
                new String[]{GroupType.TEMPORARY.getValue()});
        // Rows come newest first by tag, so those from index 50 on are deleted: with 53 temporary
        // rows, the three oldest go. With exactly 50 rows, the loop deletes nothing.
        if (temporaryCacheEvents.size() >= 50) {
            for (int i = 50; i < temporaryCacheEvents.size(); i++) {
                // Matches on both id and type, so a normal row with the same id stays.
                if (operator.deleteByCondition(DOUBAN_EVENT_TABLE, DOUBAN_EVENT_ID + " = ? and " + DOUBAN_EVENT_TYPE + " = ?",
                        new String[]{temporaryCacheEvents.get(i).getId(), GroupType.TEMPORARY.getValue()}) > 0) {
                    Logger.logInfo(TAG, "initCacheEvents delete " + temporaryCacheEvents.get(i));
                }
            }
        }

        // Every stored event, temporary or normal, goes into the in-memory map that getEventById reads.
        operator.queryForList(new SQLiteTemplate.RowMapper<DoubanEvent>() {
            @Override
            public DoubanEvent mapRow(Cursor cursor, int rowNum) {
                DoubanEvent event = Utils.parse(cursor.getString(cursor.getColumnIndex(DOUBAN_EVENT_JSON)), DoubanEvent.class);
                mDoubanEventCache.put(event.getId(), event);
                return event;
            }
        }, "select * from " + DOUBAN_EVENT_TABLE, new String[]{});

        // Releases the template taken with true at the start; the methods that take it with false
        // make no release call.
        operator.release();
    }

    /**
     * Returns false for a null event or when replace reports no row id, and the map is updated
     * only on success.
     */
    public boolean insertTemporaryEventToDB(DoubanEvent event) {
        boolean result = false;
        if (event != null) {
            SQLiteTemplate operator = SQLiteTemplate.getInstance(mContext, mUid, false);
            long l = -1;
            ContentValues values = new ContentValues();
            values.put(DOUBAN_EVENT_ID, event.getId());
            values.put(DOUBAN_EVENT_TYPE, GroupType.TEMPORARY.getValue());
            values.put(DOUBAN_EVENT_JSON, Utils.json(event));
            // Server time becomes the tag, and initCacheEvents uses this tag to keep the newest 50
            // temporary rows.
            values.put(DOUBAN_EVENT_TAG, ServerClock.getInstance().getCurrentTime());

            // Replace on the (id, type) key overwrites an earlier temporary copy of the same event
            // and refreshes its tag.
            if ((l = operator.replace(DOUBAN_EVENT_TABLE, values)) > 0) {
                mDoubanEventCache.put(event.getId(), event);
                Logger.logInfo(TAG, "insertEventToDB : insert " + event.getId());
            }

            result = l > 0;
        }
        return result;
    }

    /** Deletes the cached list events (the normal rows). */
    public void clearCacheEvents() {
        // The in-memory map still holds these events afterwards.
        SQLiteTemplate.getInstance(mContext, mUid, false).deleteByCondition(DOUBAN_EVENT_TABLE, DOUBAN_EVENT_TYPE + " = ?",
                new String[]{GroupType.NORMAL.getValue()});
    }

    /** Adds a page of list events to the cache, keeping the rows already there. */
    public void setCacheEvents(List<DoubanEvent> events) {
        // An empty page opens no database, so there is nothing to release.
        if (events.isEmpty()) {
            return;
        }
        SQLiteTemplate operator = SQLiteTemplate.getInstance(mContext, mUid, true);
        for (DoubanEvent event : events) {
            ContentValues values = new ContentValues();
            values.put(DOUBAN_EVENT_ID, event.getId());
            values.put(DOUBAN_EVENT_TYPE, GroupType.NORMAL.getValue());
            values.put(DOUBAN_EVENT_JSON, Utils.json(event));
            // Every normal row gets tag 0, and replace overwrites a stored normal row that has the
            // same id.
            values.put(DOUBAN_EVENT_TAG, 0);
            operator.replace(DOUBAN_EVENT_TABLE, values);
        }
        operator.release();
    }

    public void replaceNormalCacheEvents(List<DoubanEvent> events) {
        // A null list is logged and ignored. An empty list keeps the stored normal rows, since the
        // delete below runs only for a non-empty list.
        if (events == null) {
            Logger.logError(TAG, "insertEvents error : events == null");
            return;
        }
        SQLiteTemplate operator = SQLiteTemplate.getInstance(mContext, mUid, true);
        if (events.size() > 0) {
            operator.deleteByCondition(DOUBAN_EVENT_TABLE, DOUBAN_EVENT_TYPE + " = ?", new String[]{GroupType.NORMAL.getValue()});
            StringBuffer mSQLBuf = new StringBuffer();
            List<Object> mValues = new ArrayList<Object>();
            // Builds one statement for the whole list. Two events give "insert into ... select ?,
            // T, ?, 0 union all select ?, T, ?, 0" with four bound values, where T is the normal
            // type value written into the text.
            for (int i = 0; i < events.size(); i++) {
                if (mSQLBuf.length() == 0) {
                    mSQLBuf.append("insert  into " + DOUBAN_EVENT_TABLE + "(" + DOUBAN_EVENT_ID + "," + DOUBAN_EVENT_TYPE + ","
                            + DOUBAN_EVENT_JSON + "," + DOUBAN_EVENT_TAG + ")");
                    mSQLBuf.append(" select ?, " + GroupType.NORMAL.getValue() + ", ?, 0");
                } else {
                    mSQLBuf.append(" union all select ?, " + GroupType.NORMAL.getValue() + ", ?, 0");
                }
                // the event id is bound as a parameter instead of being written into the statement
                mValues.add(events.get(i).getId());
                mValues.add(Utils.json(events.get(i)));
            }
            if (mValues.size() > 0) {
                // This is a plain insert, not a replace: two events with the same id in one list
                // collide on the (id, type) key.
                operator.execSQL(mSQLBuf.toString(), mValues.toArray());
            }
        }
        operator.release();

        Logger.logInfo(TAG, "replaceCacheEvents \uff1a " + events.size());
    }
}
