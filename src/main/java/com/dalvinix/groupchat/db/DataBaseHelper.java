/*
 * Holds the table and column names and the SQL schema for the message, user, forum and event
 * tables of one database. SQLiteOpenHelper calls onCreate for a new file, which builds every table
 * through initTable. It calls onUpgrade when the file's version is below the one passed in, and
 * that adds the event table to a version-1 file.
 */
package com.dalvinix.groupchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.StoragePaths;

/**
 * Schema for the per-database tables. Files are placed under StoragePaths.databaseDir through
 * DatabaseContext.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DataBaseHelper";

    private Context mContext;

    /**
     * Column constants below are shared across tables: FORUM_ID is the key of the forum table and
     * also part of the key of the forum relation table.
     */
    public static final String MSG_TABLE = "msg_table", USER_RELATION_TABLE = "user_relation", USER_TABLE = "user", FORUM_RELATION_TABLE = "forum_relation", FORUM_TABLE = "forum", DOUBAN_EVENT_TABLE = "douban_event";
    public static final String ID = "id", MSG_FROM = "msg_from", MSG_TO = "msg_to", MSG_CONTENT = "msg_content",
            MSG_TYPE = "msg_type", MSG_CONTENT_TYPE = "msg_content_type", MSG_STATUS = "msg_status", MSG_TIME = "msg_time",
            MSG_GROUP_KEY = "msg_group_key", MSG_DISPLAY = "msg_display", MSG_OTHER = "msg_other", MSG_ID = "msg_id";

    public static final String USER_UID = "user_uid", USER_TYPE = "user_type", USER_TAG = "user_tag";
    public static final String FORUM_ID = "forum_id", FORUM_TYPE = "forum_type", FORUM_TAG = "forum_tag";
    public static final String DOUBAN_EVENT_ID = "event_id", DOUBAN_EVENT_TYPE = "event_type", DOUBAN_EVENT_TAG = "event_tag";

    public static final String USER_JSON = "user_json", FORUM_JSON = "forum_json", DOUBAN_EVENT_JSON = "event_json";

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Wrapping the context sends the helper's path lookup and open calls to DatabaseContext.
        super(new DatabaseContext(context, StoragePaths.databaseDir), name, factory, version);
        mContext = context;
    }

    private void initTable(SQLiteDatabase db, String tableName) {
        // Drops the table before creating it, so any rows it held are lost; a name not matched
        // below is only dropped.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);

        // In SQLite, NVARCHAR takes text affinity and LONG takes numeric affinity. msg_id
        // autoincrements, and msg_from, msg_content and msg_other may be null. The relation and
        // event tables key on (id, type), so one id may appear once per type.
        if (MSG_TABLE.equals(tableName))
            db.execSQL("CREATE TABLE " + MSG_TABLE + " (" + MSG_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + MSG_TYPE + " NVARCHAR NOT NULL, " + MSG_FROM + " NVARCHAR, " + MSG_TO + " NVARCHAR NOT NULL, "
                    + MSG_TIME + " LONG NOT NULL, " + MSG_STATUS + " NVARCHAR NOT NULL, " + MSG_CONTENT + " NVARCHAR, "
                    + MSG_CONTENT_TYPE + " NVARCHAR NOT NULL, " + MSG_GROUP_KEY + " NVARCHAR NOT NULL, " + MSG_DISPLAY
                    + " INTEGER NOT NULL, " + MSG_OTHER + " NVARCHAR)");
        else if (USER_RELATION_TABLE.equals(tableName))
            db.execSQL("CREATE TABLE " + USER_RELATION_TABLE + " (" + USER_UID + " NVARCHAR NOT NULL, " + USER_TYPE
                    + " NVARCHAR NOT NULL, " + USER_TAG + " LONG NOT NULL, PRIMARY KEY (" + USER_UID + ", " + USER_TYPE + "))");
        else if (USER_TABLE.equals(tableName))
            db.execSQL("CREATE TABLE " + USER_TABLE + " (" + USER_UID + " NVARCHAR NOT NULL PRIMARY KEY, " + USER_JSON
                    + " NVARCHAR NOT NULL)");
        else if (FORUM_RELATION_TABLE.equals(tableName))
            db.execSQL("CREATE TABLE " + FORUM_RELATION_TABLE + " (" + FORUM_ID + " NVARCHAR NOT NULL, " + FORUM_TYPE
                    + " NVARCHAR NOT NULL, " + FORUM_TAG + " LONG NOT NULL, PRIMARY KEY (" + FORUM_ID + ", " + FORUM_TYPE + "))");
        else if (FORUM_TABLE.equals(tableName))
            db.execSQL("CREATE TABLE " + FORUM_TABLE + " (" + FORUM_ID + " NVARCHAR NOT NULL PRIMARY KEY, " + FORUM_JSON
                    + " NVARCHAR NOT NULL)");
        else if (DOUBAN_EVENT_TABLE.equals(tableName))
            db.execSQL("CREATE TABLE " + DOUBAN_EVENT_TABLE + " (" + DOUBAN_EVENT_ID + " NVARCHAR NOT NULL, " + DOUBAN_EVENT_TYPE
                    + " NVARCHAR NOT NULL, " + DOUBAN_EVENT_JSON + " NVARCHAR NOT NULL, " + DOUBAN_EVENT_TAG + " LONG NOT NULL, PRIMARY KEY ("
                    + DOUBAN_EVENT_ID + ", " + DOUBAN_EVENT_TYPE + "))");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.logInfo(TAG, "onCreate");
        // A new file gets all six tables, including the event table that onUpgrade adds to
        // version-1 files.
        initTable(db, MSG_TABLE);
        initTable(db, USER_RELATION_TABLE);
        initTable(db, USER_TABLE);
        initTable(db, FORUM_RELATION_TABLE);
        initTable(db, FORUM_TABLE);
        initTable(db, DOUBAN_EVENT_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logging only replaces SQLiteOpenHelper's default, which throws, so opening a file with a
        // higher stored version leaves its tables unchanged.
        Logger.logInfo(TAG, "onDowngrade Version from " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logInfo(TAG, "onUpgrade Version from " + oldVersion + " to " + newVersion);
        // Only a version-1 file gets the event table, with the same definition initTable uses; any
        // other version step changes nothing.
        if (oldVersion == 1 && newVersion >= 2) {
            db.execSQL("CREATE TABLE " + DOUBAN_EVENT_TABLE + " (" + DOUBAN_EVENT_ID + " NVARCHAR NOT NULL, " + DOUBAN_EVENT_TYPE
                    + " NVARCHAR NOT NULL, " + DOUBAN_EVENT_JSON + " NVARCHAR NOT NULL, " + DOUBAN_EVENT_TAG + " LONG NOT NULL, PRIMARY KEY ("
                    + DOUBAN_EVENT_ID + ", " + DOUBAN_EVENT_TYPE + "))");
        }
    }
}
