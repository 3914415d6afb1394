/*
 * Context wrapper that puts database files under a fixed directory. getDatabasePath joins the
 * directory string and the name, creating missing parent folders, and both openOrCreateDatabase
 * overloads open that file directly.
 */
package com.dalvinix.groupchat.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseContext extends ContextWrapper {
    private String mDBPath;

    public DatabaseContext(Context base, String dbPath) {
        super(base);
        mDBPath = dbPath;
    }

    @Override
    public File getDatabasePath(String name) {
        // Plain concatenation, so the directory string must end in a separator: "/data/dbs/" plus
        // "u1" gives "/data/dbs/u1".
        String dbFilePath = mDBPath + name;
        File result = new File(dbFilePath);
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode and factory are ignored, and the file opens with the default cursor factory.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is ignored too, so the default corruption handling applies.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }
}
