/*
 * Manages perfil rows and, when the "service" preference is true, keeps the proximity alerts held
 * by AlertArea in step with them. Create, update and delete change both the table and the alerts,
 * while the fetch methods only read. Profiles are keyed by _id, which the child-table classes
 * store as idperfil. open() must precede every other call.
 */
package com.obdenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.obdenor.geotask.service.Alert;
import com.obdenor.geotask.service.AlertArea;

public class PerfilDB {

	public static final String KEY_NOMBRE = "nombre";
	public static final String KEY_DIR = "direccion";
	public static final String KEY_LAT = "latitud";
	public static final String KEY_LONG = "longitud";
	public static final String KEY_RADIO = "radio";
	public static final String KEY_ACT = "activo";
	public static final String KEY_ROWID = "_id";

	public static final String DATABASE_TABLE = "perfil";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Loaded again in each method that checks "service", so a change to the preference takes
	 * effect on the next call.
	 */
	private SharedPreferences preferences;

	private final Context mCtx;

	/**
	 * Turns on foreign keys on each writable open, so deleting a profile here also cascades to its
	 * child rows, in addition to DBAdapter's triggers.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DBAdapter.DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
		}
		@Override 
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}     
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
		
	public PerfilDB(Context ctx) {
		this.mCtx = ctx;
	}
	
	public PerfilDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}
	
	//CREATE
	public long createPerfil(String title, String direccion, Double latitud,
			Double longitud, int radio) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NOMBRE, title);
		initialValues.put(KEY_DIR, direccion);
		initialValues.put(KEY_LAT, latitud);
		initialValues.put(KEY_LONG, longitud);
		initialValues.put(KEY_RADIO, radio);
		initialValues.put(KEY_ACT, 1);
		long id = mDb.insert(DATABASE_TABLE, null, initialValues);
		// An alert needs both the "service" preference and a non-empty address; with direccion "",
		// the row is saved but no alert is registered.
		if(direccion != null && !direccion.equals("")){
			preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
			boolean service = preferences.getBoolean("service", false);
			if(service){
				AlertArea.addProximityAlert(id, latitud, longitud, radio);
			}
		}
		return id;
	}

	//DELETE
	public boolean deletePerfil(long rowId) {
		preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
		boolean service = preferences.getBoolean("service", false);
		if(service){
			Alert alerta = AlertArea.getAlert(rowId);
			if(alerta != null) AlertArea.removeProximityAlert(rowId, alerta);
		}
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	//QUERY ALL
	public Cursor fetchAllPerfil() {
		Cursor mCursor =
				mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NOMBRE, KEY_DIR,
						KEY_LAT, KEY_LONG, KEY_RADIO, KEY_ACT}, null, null, null, null, null);

		return mCursor;
	}
	
	//QUERY
	public Cursor fetchPerfil(long rowId) throws SQLException {
		Cursor mCursor =
				mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NOMBRE, KEY_DIR,
						KEY_LAT, KEY_LONG, KEY_RADIO, KEY_ACT}, KEY_ROWID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	//UPDATE
	public boolean updatePerfil(long rowId, String title, String direccion,
			Double latitud, Double longitud, int radio, int activo) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOMBRE, title);
		args.put(KEY_DIR, direccion);
		args.put(KEY_LAT, latitud);
		args.put(KEY_LONG, longitud);
		args.put(KEY_RADIO, radio);
		args.put(KEY_ACT, activo);
		preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
		boolean service = preferences.getBoolean("service", false);
		// With the service on, the old alert is dropped, and a new one is added from the new
		// coordinates for an active profile whose address is non-empty.
		if(service){
			Alert alerta = AlertArea.getAlert(rowId);
			if(alerta != null) AlertArea.removeProximityAlert(rowId, alerta);
			if(activo == 1 && direccion != null && !direccion.equals("")){
				AlertArea.addProximityAlert(rowId, latitud, longitud, radio);
			}
		}
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	//QUERY
	public Cursor fetchArea(long rowId) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_LAT, KEY_LONG,
				KEY_RADIO, KEY_DIR }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	//QUERY ALL
	public Cursor fetchAllArea() {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_LAT, KEY_LONG,
				KEY_RADIO, KEY_DIR }, null, null, null, null, null);
	}

	/**
	 * Returns null when no profile has this id, because moveToFirst is false on an empty cursor;
	 * the cursor is closed either way.
	 */
	public String getName(long id){
		String name=null;
		Cursor c=fetchPerfil(id);
		if (c.moveToFirst()){
			name = c.getString(c.getColumnIndexOrThrow(KEY_NOMBRE));
		}
		c.close();
		return name;
	}

}
