/*
 * Hands out one manager per database name, and each manager shares a single writable
 * SQLiteDatabase among named holders. requestDatabase opens the database on demand and registers
 * the holder, and releaseDatabase closes it once the last holder is gone.
 */
package com.dalvinix.groupchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DBManager {
    private Set<String> holders;

    /**
     * One manager per database name, kept for the life of the process.
     */
    private static Map<String, DBManager> mDBManagers = new HashMap<String, DBManager>();

    private DataBaseHelper mDataBaseHelper;
    private SQLiteDatabase dataBase;
    /**
     * Schema version handed to DataBaseHelper; a file stored at version 1 goes through its
     * onUpgrade when opened with this value.
     */
    private int version = 2;

    private DBManager(Context context, String dbName) {
        holders = new HashSet<String>();
        mDataBaseHelper = new DataBaseHelper(context, dbName, null, version);
    }

    public static DBManager getInstance(Context context, String dbName) {
        if (!mDBManagers.containsKey(dbName)) {
            mDBManagers.put(dbName, new DBManager(context, dbName));
        }
        return mDBManagers.get(dbName);
    }

    /**
     * Holders form a set, so a name that was requested twice is removed by a single release; the
     * connection closes when no holder remains.
     */
    public synchronized void releaseDatabase(String holder) {
        holders.remove(holder);
        if (holders.size() == 0) {
            dataBase.close();
            dataBase = null;
        }
    }

    public synchronized SQLiteDatabase requestDatabase(String holder) {
        // Reopens the database when the previous connection was closed, for example after the last
        // holder released it.
        if (dataBase == null || !dataBase.isOpen()) {
            dataBase = mDataBaseHelper.getWritableDatabase();
        }

        if (dataBase == null)
            throw new RuntimeException("dataBase == null");

        holders.add(holder);
        return dataBase;
    }
}
