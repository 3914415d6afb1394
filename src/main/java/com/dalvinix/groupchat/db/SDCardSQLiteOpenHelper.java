/*
 * Each handle is opened once and reused until close. Version changes run in one transaction, and
 * the stored version is updated only if the hook succeeds. Subclasses supply onCreate, onUpgrade
 * and onDowngrade, and may override onOpen.
 */
package com.dalvinix.groupchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Environment;

import com.dalvinix.groupchat.util.StoragePaths;

import java.io.File;

/**
 * Opens the database at a file path under StoragePaths.databaseDir, with the same create, upgrade
 * and downgrade flow as the platform SQLiteOpenHelper.
 */
public abstract class SDCardSQLiteOpenHelper {
	
    private final String mName;
    private final int mNewVersion;
    private final CursorFactory mFactory;
	/**
	 * True only while getWritableDatabase is opening, so a hook that reopens or closes this helper
	 * fails fast.
	 */
	private boolean mIsInitializing;

    private SQLiteDatabase mDatabase = null;
	
	public SDCardSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version){
        // Version 0 is what a fresh database reports and triggers onCreate, so it can't be a
        // target version.
        if (version <= 0) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        mName = name;
        mFactory = factory;
        mNewVersion = version;
	}
	
	public synchronized void close(){
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");

        // Only an open handle is closed; the next getWritableDatabase call opens a new one.
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
	}
	
    public String getDatabasePath() {
    	// The directory is created only when external storage is mounted.
    	if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
			File dir = new File(StoragePaths.databaseDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
        }
		// The path is returned even when storage is not mounted. databaseDir must end with a
		// separator, because the name is appended directly.
		return StoragePaths.databaseDir + mName;
    }
	
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Reused only while open and writable; a closed or read-only handle falls through to a
        // reopen.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;  // The database is already open for business
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            if (mName == null) {
                // A null name gives an in-memory database, which is never written under
                // databaseDir.
                db = SQLiteDatabase.create(null);
            } else {
                db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(), mFactory);
            }
            int version = db.getVersion();
            if (version != mNewVersion) {
                // If a hook throws, setTransactionSuccessful is skipped, so endTransaction rolls
                // back and the stored version stays as it was.
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        if (version > mNewVersion) {
                            onDowngrade(db, version, mNewVersion);
                        } else {
                            onUpgrade(db, version, mNewVersion);
                        }
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;
        } catch (Exception e) {
        	// Any failure surfaces as a RuntimeException that carries only the message.
        	throw new RuntimeException(e.getMessage());
		} finally {
            mIsInitializing = false;
            // On success the new handle replaces any earlier one, which is closed quietly. On
            // failure the partly opened database is closed and mDatabase keeps its old value.
            if (success) {
                if (mDatabase != null) {
                    try { mDatabase.close(); } catch (Exception e) { }
                }
                mDatabase = db;
            } else {
                if (db != null) db.close();
            }
        }

        return db;
    }
	
    /**
     * Hook with no body by default, called after version handling each time a new handle is
     * opened.
     */
    public void onOpen(SQLiteDatabase db) {
    }
	
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	public abstract void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
