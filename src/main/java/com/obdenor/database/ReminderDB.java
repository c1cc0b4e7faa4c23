/*
 * Reads and writes rows of the reminder table, each holding a profile id, a title and a body.
 * open() must come first, since it sets the helper and mDb that every other method uses, and
 * close() releases them. The fetch methods return cursors for the caller to close, while
 * getAllTask turns a profile's reminders into Task objects and closes its own cursor.
 */
package com.obdenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdenor.geotask.utils.Task;

import java.util.ArrayList;
import java.util.List;

public class ReminderDB {

	/**
	 * Column names of the reminder table as created by DBAdapter.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_IDPERFIL = "idperfil";
	public static final String KEY_BODY = "body";
	public static final String KEY_ROWID = "_id";

	public static final String DATABASE_TABLE = "reminder";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Shares the file and version with DBAdapter but creates and upgrades nothing, and leaves
	 * foreign keys off on its connection.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DBAdapter.DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	public ReminderDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Builds a new helper each time, so open and close calls must be paired.
	 */
	public ReminderDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	//CREATE
	public long createReminder(long idperfil, String title, String body) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IDPERFIL, idperfil);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_BODY, body);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	//DELETE
	public boolean deleteReminder(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	//QUERY ALL
	public Cursor fetchAllReminder(long idperfil) throws SQLException {
		Cursor mCursor =
				mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_IDPERFIL,
						KEY_TITLE, KEY_BODY }, KEY_IDPERFIL + "=" + idperfil, null, null, null, null, null);
		return mCursor;
	}
	
	//QUERY
	public Cursor fetchReminder(long rowId) throws SQLException {
		Cursor mCursor =
				mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_IDPERFIL, 
						KEY_TITLE, KEY_BODY }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	//UPDATE
	public boolean updateReminder(long rowId, long idperfil, String title, String body) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDPERFIL, idperfil);
		args.put(KEY_TITLE, title);
		args.put(KEY_BODY, body);
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Each row becomes a Task with the system alarm icon, the title as its text and the kind
	 * "reminder"; an empty list when the profile has none.
	 */
	public List<Task> getAllTask(long idperfil){
		Task t;
		List<Task> rowList = new ArrayList<Task>();
		Cursor mCursor = fetchAllReminder(idperfil);
		if(mCursor.moveToFirst()){
			do {
				t = new Task( mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_ROWID)), 
						mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_IDPERFIL)), 
						android.R.drawable.ic_lock_idle_alarm, 
						mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TITLE)),
						"reminder");
				rowList.add(t);
			}while(mCursor.moveToNext());
		}
		mCursor.close();
		return rowList;
	}
}
