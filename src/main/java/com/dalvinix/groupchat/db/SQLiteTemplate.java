package com.dalvinix.groupchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvinix.groupchat.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps database calls for one user's DBManager. Each call takes a handle from DBManager under
 * this instance's hash code. Outside a transaction every call releases it again in its finally
 * block; in transaction mode the caller must call release() itself.
 */
public class SQLiteTemplate {
	private final static String TAG = "SQLiteTemplate";

	/**
	 * List queries drop rows for which mapRow returns null.
	 */
	public interface RowMapper<T> {
		public T mapRow(Cursor cursor, int position);
	}

	private DBManager dBManager;
	private SQLiteDatabase dataBase;
	private boolean isTransaction = false;

	private SQLiteTemplate(Context context, String userId, boolean trans) {
		this.dBManager = DBManager.getInstance(context, userId);
		this.isTransaction = trans;
	}

	/**
	 * Create a new instance of the database processing class
	 */
	public static SQLiteTemplate getInstance(Context context, String userId, boolean trans) {
		return new SQLiteTemplate(context, userId, trans);
	}

	/**
	 * Requesting database operation
	 */
	private SQLiteDatabase request() {
		// In transaction mode the first handle is kept and reused, so all calls share one
		// connection until release(). Otherwise a handle is requested on every call.
		if (!isTransaction || dataBase == null) {
			dataBase = dBManager.requestDatabase((String.valueOf(this.hashCode())));
		}
		return dataBase;
	}

	/**
	 * Delete the database records
	 * 
	 * @param table
	 *            The effect of a table name
	 * @param whereClause
	 *            WHERE clause, when the value of null, delete all row
	 * @param whereArgs
	 *            Corresponding to the array of values
	 * @return the number of rows deleted
	 */
	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		 // Errors are logged and not rethrown, so a failed delete returns 0, the same as deleting
		 // nothing.
		 int ndel = 0;
		try {
			ndel = request().delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			Logger.logError(TAG, "deleteByCondition : " + e.getMessage());
		} finally {
			if (!isTransaction) {
				release();
			}
		}
		
		return ndel;
	}

	public int deleteByField(String table, String field, String whereArg) {
		return deleteByCondition(table, field + "=?", 
				                 new String[] { whereArg });
	}

	public int deleteByField(String table, String field, List<String> whereArgs) {
		int ndel = 0;
		// An empty list returns 0 without touching the database, because "in ()" would be invalid
		// SQL.
		if (whereArgs.size() > 0) {
			// one placeholder per value
			StringBuilder arg = new StringBuilder();
			if (whereArgs.size() > 0) {
				// One placeholder per value; three values give "field in (?,?,?)".
				for (int i = 0; i < whereArgs.size(); i++) {
					if (arg.length() > 0) {
						arg.append(",");
					}
					arg.append("?");
				}

				ndel = deleteByCondition(table, field + " in (" + arg.toString() + ")", 
						                 whereArgs.toArray(new String[0]));
			}
		}
		return ndel;
	}

	/**
	 * Execute SQL statement
	 * 
	 * @param sql
	 *            SQL statement, it does not return the result
	 */
	public void execSQL(String sql) {
		try {
			request().execSQL(sql);
		} catch (Exception e) {
			Logger.logError(TAG, "execSQL : " + e.getMessage());
		} finally {
			if(!isTransaction){
				release();
			}
		}
	}

	/**
	 * Execute SQL statement
	 * 
	 * @param sql
	 *            SQL statement, it does not return the result
	 * @param bindArgs
	 *            parameter binding Object array
	 */
	public void execSQL(String sql, Object[] bindArgs) {
		try {
			request().execSQL(sql, bindArgs);
		} catch (Exception e) {
			Logger.logError(TAG, "execSQL : " + e.getMessage());
		} finally {
			if(!isTransaction){
				release();
			}
		}
	}

	public Integer getCount(String table, String[] selectionArgs) {
		Integer count = 0;
		Cursor cursor = null;
		try {
			// The table is wrapped in parentheses, so a subquery may be passed, with selectionArgs
			// binding its placeholders. A failure is logged and yields 0.
			cursor = request().rawQuery("select count(*) from (" + table + ")", selectionArgs);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.logError(TAG, "getCount : " + e.getMessage());
		} finally { 
			if (cursor != null) {
				cursor.close();
			}
			if (!isTransaction) {
				release();
			}
		}
		return count;
	}

	/**
	 * Inserted into the database records
	 * 
	 * @param table
	 *            Table Name
	 * @param initialValues
	 *            ContentValues initialValues map
	 * @return Row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insert(String table, ContentValues initialValues) {
		try {
			// The designated tables inserted a new row
			return request().insert(table, null, initialValues);
		} catch (Exception e) {
			Logger.logError(TAG, "insert : " + e.getMessage());
		} finally {
			if (!isTransaction) {
				release();
			}
		}
		// Reached only when insert threw; -1 matches the failure value that SQLiteDatabase.insert
		// itself returns.
		return -1;
	}

	/**
	 * Determines whether the record exists in the specified table
	 * 
	 * @param table
	 *            The effect of a table name
	 */
	public boolean isExistsByCondition(String table, String estr) {
		// The condition is spliced into the SQL as written and gets no bind arguments.
		return isExists(table, estr, new String[0]);
	}

	private boolean isExists(String table, String estr, String[] args) {
		boolean isFound = false;
		Cursor cursor = null;
		try {
			StringBuilder tinstr = new StringBuilder();
			tinstr.append("SELECT COUNT(*) FROM ").append(table).append(" WHERE ").append(estr);

			cursor = request().rawQuery(tinstr.toString(), args);

			// COUNT(*) always yields one row; a count of 0 or any error leaves the result false.
			if (cursor.moveToFirst()) { // Move the cursor to the first record
				int iCount = cursor.getInt(0);
				isFound = iCount > 0;
			}
		} catch (Exception e) {
			Logger.logError(TAG, "isExistsByCondition : " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			if (!isTransaction) {
				release();
			}
		}

		return isFound;
	}

	/**
	 * Determines whether the record exists in the specified table
	 * 
	 * @param table
	 *            Table Name
	 * @param field
	 *            Field Name
	 * @param value
	 *            Value
	 */
	public Boolean isExistsByField(String table, String field, String value) {
		return isExists(table, field + " = ?", new String[] { value });
	}

	/**
	 * Query multiple records
	 * 
	 * @param sql
	 *            Query statement
	 * @param selectionArgs
	 *            selectionArgs array select Args
	 * @return java.util.List<T>
	 */
	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, String[] selectionArgs) {
		Cursor cursor = null;
		List<T> list = new ArrayList<T>();

		try {
			cursor = request().rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					T obj = mapper.mapRow(cursor, cursor.getPosition());
					if (obj != null)
						list.add(obj);
				}
			} else {
				// Unlike the write methods, the query methods do not catch exceptions. Errors from
				// the query or the mapper propagate, after the cursor is closed and the handle
				// released.
				throw new RuntimeException("cursor == null sql = " + sql);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (!isTransaction) {
				release();
			}
		}
		return list;
	}

	/**
	 * Query multiple records
	 * 
	 * @param sql
	 *            Query statement
	 * @param offset
	 *            Offset value
	 * @param pageSize
	 *            The maximum number of records
	 * @return java.util.List<T>
	 */
	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, int offset, int pageSize) {
		Cursor cursor = null;
		try {
			// SQLite reads "limit a,b" as offset a, count b; offset 20 and pageSize 10 return rows
			// 21 to 30.
			cursor = request().rawQuery(sql + " limit ?,?",
					new String[] { String.valueOf(offset), String.valueOf(pageSize) });
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				T obj = mapper.mapRow(cursor, cursor.getPosition());
				if (obj != null)
					list.add(obj);
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (!isTransaction) {
				release();
			}
		}
	}

	public <T> List<T> queryForList(RowMapper<T> mapper, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		try {
			cursor = request().query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
					limit);
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				T obj = mapper.mapRow(cursor, cursor.getPosition());
				if (obj != null)
					list.add(obj);
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (!isTransaction) {
				release();
			}
		}
	}

	/**
	 * Query single record
	 * 
	 * @param sql
	 *            Query statement
	 * @param selectionArgs
	 *            Query parameter array select Args
	 * @return T
	 */
	public <T> T queryForObject(RowMapper<T> mapper, String sql, String[] selectionArgs) {
		Cursor cursor = null;
		T object = null;
		try {
			cursor = request().rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				object = mapper.mapRow(cursor, cursor.getPosition());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (!isTransaction) {
				release();
			}
		}
		return object;
	}

	
	/**
	 * Database connections to be released
	 */
	public void release() {
		// Uses the same hash-code key as request(), so it frees the handle this instance took.
		dBManager.releaseDatabase(String.valueOf(this.hashCode()));
	}

	public long replace(String table, ContentValues initialValues) {
		try {
			// The designated tables inserted a new row
			return request().replace(table, null, initialValues);
		} catch (Exception e) {
			Logger.logError(TAG, "replace : " + e.getMessage());
		} finally {
			if (!isTransaction) {
				release();
			}
		}
		// Reached only when replace threw.
		return -1;
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		 int nCol = 0;
		try {
			nCol = request().update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			Logger.logError(TAG, "update : " + e.getMessage());
		} finally {
			if (!isTransaction) {
				release();
			}
		}
		return nCol;
	}
}
