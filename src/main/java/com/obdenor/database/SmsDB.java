/*
 * Reads and writes rows of the sms table, each holding a profile id, a phone number and a message
 * body. open() must come first, since it sets the helper and mDb that every other method uses, and
 * close() releases them. getAllTask builds Task objects for one profile, taking each title from
 * Numbers.DevuelveNombres applied to the stored number.
 */
package com.obdenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdenor.geotask.utils.Numbers;
import com.obdenor.geotask.utils.Task;

import java.util.ArrayList;
import java.util.List;

public class SmsDB {

	/**
	 * Column names of the sms table as created by DBAdapter.
	 */
	public static final String KEY_NUMBER = "number";
	public static final String KEY_IDPERFIL = "idperfil";
	public static final String KEY_BODY = "body";
	public static final String KEY_ROWID = "_id";

	public static final String DATABASE_TABLE = "sms";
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

	public SmsDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Makes a new helper on each call; close() releases only the latest one.
	 */
	public SmsDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	//CREATE
	public long createSms(long idperfil, String number, String body) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IDPERFIL, idperfil);
		initialValues.put(KEY_NUMBER, number);
		initialValues.put(KEY_BODY, body);
		return mDb.insert(DATABASE_TABLE, null, initialValues);

	}

	//DELETE
	public boolean deleteSms(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	//QUERY ALL
	public Cursor fetchAllSms(long idperfil) throws SQLException {
		Cursor mCursor =
				mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_IDPERFIL,
						KEY_NUMBER, KEY_BODY }, KEY_IDPERFIL + "=" + idperfil, null, null, null, null, null);
			return mCursor;
	}
	
	//QUERY
	public Cursor fetchSms(long rowId) throws SQLException {
		Cursor mCursor =
				mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_IDPERFIL,
						KEY_NUMBER, KEY_BODY}, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	//UPDATE
	public boolean updateSms(long rowId, long idperfil, String number, String body) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDPERFIL, idperfil);
		args.put(KEY_NUMBER, number);
		args.put(KEY_BODY, body);
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Unlike the other task lists, the title is not a stored column: the number passes through
	 * Numbers.DevuelveNombres, and its result becomes the title of a Task with the chat icon and
	 * kind "sms".
	 */
	public List<Task> getAllTask(long idperfil){
		Task t;
		String title;
		String number;
		List<Task> rowList = new ArrayList<Task>();
		Cursor mCursor = fetchAllSms(idperfil);
		if(mCursor.moveToFirst()){
			do {
				number = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_NUMBER));
				title = Numbers.DevuelveNombres(number);
				t = new Task( mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_ROWID)), 
							mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_IDPERFIL)), 
							android.R.drawable.sym_action_chat, 
							title,
							"sms");
				rowList.add(t);
			}while(mCursor.moveToNext());
		}
		mCursor.close();
		return rowList;
	}
}
