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

public class BlacklistDB {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_IDPERFIL = "idperfil";
	
	public static final String KEY_NUMBER = "number";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static final String DATABASE_TABLE = "blacklist";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The helper creates and upgrades nothing, so the blacklist table must already exist
			// in the "Geotask" database; version 2 must match every other helper opening that
			// file.
			super(context, DBAdapter.DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public BlacklistDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public BlacklistDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new blacklist entry for the given profile. If the entry is
	 * successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createBlacklist(long idperfil, String number) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IDPERFIL, idperfil);
		initialValues.put(KEY_NUMBER, number);

		// insert reports failure as -1 rather than throwing, so callers must check for a positive
		// id.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the entry with the given rowId
	 * 
	 * @param rowId
	 *            id of entry to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteBlacklist(long rowId) {

		// True only when at least one row was removed; an unknown rowId gives false.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over all blacklist entries of the given profile
	 * 
	 * @return Cursor over the profile's entries
	 */
	public Cursor fetchAllBlacklist(long idperfil) throws SQLException {

		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_IDPERFIL, KEY_NUMBER }, KEY_IDPERFIL + "=" + idperfil, null, null, null, null, null);
		if (mCursor != null) {
			// An empty result leaves the cursor past the end, so callers must check before
			// reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the entry that matches the given rowId
	 * 
	 * @param rowId
	 *            id of entry to retrieve
	 * @return Cursor positioned to matching entry, if found
	 * @throws SQLException
	 *             if entry could not be found/retrieved
	 */
	public Cursor fetchBlacklist(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_IDPERFIL,
				KEY_NUMBER }, KEY_ROWID + "=" + rowId, null, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the entry using the details provided. The entry to be updated is
	 * specified using the rowId, and it is altered to use the profile id and
	 * numbers passed in
	 * 
	 * @param rowId
	 *            id of entry to update
	 * @param idperfil
	 *            profile id to set
	 * @param number
	 *            numbers to set
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateBlacklist(long rowId, long idperfil, String number) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDPERFIL, idperfil);
		args.put(KEY_NUMBER, number);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public List<Task> getAllTask(long idperfil) {
		
		List<Task> tasks = new ArrayList<Task>();
		
		Cursor call = fetchAllBlacklist(idperfil);
		if (call.moveToFirst()) {
			do {
				// Indices 0 and 1 follow the projection order in fetchAllBlacklist: row id, then
				// profile id. Every entry becomes one Task tagged "BlacklistDB".
				Task t = new Task(call.getLong(0),call.getLong(1),android.R.drawable.sym_call_missed, mCtx.getString(R.string.task_blacklist),"BlacklistDB");
				tasks.add(t);
			} while (call.moveToNext());
		}
		// The cursor is closed here, so the caller gets only the list.
		call.close();
		return tasks;
	}

}
