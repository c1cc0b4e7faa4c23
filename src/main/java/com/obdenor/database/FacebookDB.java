/*
 * Reads and writes rows of the facebook table, each linking a profile id, an account id and a
 * message text. open() must come first, since it sets the helper and mDb that every other method
 * uses, and close() releases them. Queries return cursors the caller must close, except
 * getAllTask, which copies a profile's rows into Task objects and closes its cursor itself.
 */
package com.obdenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdenor.geotask.R;
import com.obdenor.geotask.utils.Task;

import java.util.ArrayList;
import java.util.List;

public class FacebookDB {

	/**
	 * Column names of the facebook table as created by DBAdapter.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_IDPERFIL = "idperfil";
	public static final String KEY_CUENTA = "idcuenta";
	public static final String KEY_ROWID = "_id";

	public static final String DATABASE_TABLE = "facebook";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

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

	public FacebookDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * A new helper is made on each call, so a second open without close leaves the first helper
	 * unclosed.
	 */
	public FacebookDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Needs a prior open(), since mDbHelper is only assigned there.
	 */
	public void close() {
		mDbHelper.close();
	}

	//CREATE
	public long createMessage(long idperfil, long idcuenta, String message) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IDPERFIL, idperfil);
		initialValues.put(KEY_CUENTA, idcuenta);
		initialValues.put(KEY_MESSAGE, message);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	//DELETE
	public boolean deleteMessage(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	//QUERY ALL
	public Cursor fetchAllMessage(long idperfil) throws SQLException {
		Cursor mCursor =
				mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_IDPERFIL, KEY_CUENTA,
						KEY_MESSAGE }, KEY_IDPERFIL + "=" + idperfil, null, null, null, null, null);
		return mCursor;
	}
	
	//QUERY
	public Cursor fetchMessage(long rowId) throws SQLException {
		Cursor mCursor =
				mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_IDPERFIL, KEY_CUENTA,
						KEY_MESSAGE }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	//UPDATE
	public boolean updateMessage(long rowId, long idperfil, long idcuenta, String message) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDPERFIL, idperfil);
		args.put(KEY_CUENTA, idcuenta);
		args.put(KEY_MESSAGE, message);
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Each row becomes a Task with the Facebook icon, the message as its text and the kind
	 * "facebook"; a profile with no rows gives an empty list.
	 */
	public List<Task> getAllTask(long idperfil) {
		Task t;
		List<Task> rowList = new ArrayList<Task>();
		Cursor mCursor = fetchAllMessage(idperfil);
		if(mCursor.moveToFirst()){
			do {
				t = new Task( mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_ROWID)), 
						mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_IDPERFIL)), 
						R.drawable.ic_facebook, 
						mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_MESSAGE)),
						"facebook");
				rowList.add(t);
			}while(mCursor.moveToNext());
		}
		mCursor.close();
		return rowList;
	}
}
