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

/**
 * Wraps the "twitter" table of the "Geotask" database. open() must run before any other method,
 * because mDb is only assigned there.
 */
public class TwitterDB {

	public static final String KEY_TWEET = "tweet";
    public static final String KEY_IDPERFIL = "idperfil";
    public static final String KEY_CUENTA = "idcuenta";
    public static final String KEY_ROWID = "_id";
    public static final String DATABASE_TABLE = "twitter";
	
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public TwitterDB(Context ctx) {
        this.mCtx = ctx;
    }
    

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Database "Geotask", version 2. This helper's onCreate and onUpgrade do nothing, so
            // every query here needs the "twitter" table to be present in that file already.
            super(context, DBAdapter.DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
    }

    private final Context mCtx;

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public TwitterDB open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // Opens the file for writing, or throws. On success, mDb serves every later call until
        // close().
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes mDb. mDbHelper stays null until open(), so calling
        // close() before open() throws NullPointerException.
        mDbHelper.close();
    }


    /**
     * Create a new tweet for the given profile and account. If the tweet is
     * successfully created return the new rowId, otherwise return
     * a -1 to indicate failure.
     * 
     * @param idperfil id of the profile
     * @param idcuenta id of the account
     * @param tweet text of the tweet
     * @return rowId or -1 if failed
     */
 
	public long createTweet(long idperfil, long idcuenta,String tweet) {
		 ContentValues initialValues = new ContentValues();
	       initialValues.put(KEY_IDPERFIL, idperfil);
	       initialValues.put(KEY_CUENTA, idcuenta);
	        initialValues.put(KEY_TWEET, tweet);
	        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
	        return mDb.insert(DATABASE_TABLE, null, initialValues);	         
	}
 
    /**
     * Delete the tweet with the given rowId
     * 
     * @param rowId id of tweet to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteTweet(long rowId) {

       // The id is written into the where clause, e.g. "_id=42". The result is true only when at
       // least one row was removed.
       return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over the list of all tweets of the given profile
     * 
     * @return Cursor over the profile's tweets
     */
    public Cursor fetchAllTweet(long idperfil) throws SQLException {

        // Filters by profile only. There is no ORDER BY, so row order is whatever SQLite yields.
        return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_IDPERFIL,
                KEY_CUENTA, KEY_TWEET}, KEY_IDPERFIL + "=" + idperfil, null, null, null, null,null);
    }

    /**
     * Return a Cursor positioned at the tweet that matches the given rowId
     * 
     * @param rowId id of tweet to retrieve
     * @return Cursor positioned to matching tweet, if found
     * @throws SQLException if tweet could not be found/retrieved
     */
    public Cursor fetchTweet(long rowId) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_IDPERFIL,
                        KEY_CUENTA, KEY_TWEET}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            // If nothing matched, moveToFirst returns false and the cursor stays before the first
            // row. Callers must check getCount() before reading.
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Update the tweet using the details provided. The tweet to be updated is
     * specified using the rowId, and it is altered to use the profile, account
     * and text passed in
     * 
     * @param rowId id of tweet to update
     * @param idperfil id of the profile
     * @param idcuenta id of the account
     * @param tweet text of the tweet
     * @return true if the tweet was successfully updated, false otherwise
     */
    public boolean updateTweet(long rowId, long idperfil, long idcuenta, String tweet) {
        ContentValues args = new ContentValues();
        args.put(KEY_IDPERFIL, idperfil);
        args.put(KEY_CUENTA, idcuenta);
        args.put(KEY_TWEET, tweet);
        // The result is true only if a row with this id existed and was rewritten.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
	/**
	 * Builds one Task per tweet of the profile, each with the twitter icon and the "twitter" tag.
	 * A profile with no tweets gives an empty list, never null.
	 */
	public List<Task> getAllTask(long idperfil) {
        List<Task> task_list = new ArrayList<Task>();
        Task task = null;
		 // Get cursor ( result rows )
        Cursor tweet = fetchAllTweet(idperfil);
        

        // Move to the first row, if there is any
        if (tweet.moveToFirst()) {
            do {
                //Create new Task
                task = new Task(tweet.getLong(tweet.getColumnIndexOrThrow(KEY_ROWID)),
                				tweet.getLong(tweet.getColumnIndexOrThrow(KEY_IDPERFIL)),
                				R.drawable.ic_twitter,
                				tweet.getString(tweet.getColumnIndexOrThrow(KEY_TWEET)),
                				"twitter");
                
                // Add task list
                task_list.add(task);
            } while (tweet.moveToNext()); // Move to next row
        }
		// The cursor is closed once all rows are copied, so the returned list does not depend on
		// it.
		tweet.close();
		return task_list;

}

}
