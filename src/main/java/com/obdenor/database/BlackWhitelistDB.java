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
 * Clase para la blacklist y whitelist
 */
public class BlackWhitelistDB {
	
	public static final String KEY_ROWID = "_id"; // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL
	public static final String KEY_IDPERFIL = "idperfil"; // INTEGER
	public static final String KEY_NUMBER = "number"; // TEXT
	public static final String KEY_TYPE = "type"; // TEXT
	private static final String DATABASE_TABLE = "blackwhitelist"; // Nombre Tabla
	
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;


	public BlackWhitelistDB(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * getWritableDatabase throws SQLiteException if the file cannot be opened. Every other method
	 * needs this call first, because mDb is null until then.
	 */
	public BlackWhitelistDB open() throws SQLException{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Crea un elemento de la tabla 
	 * 
	 * @param idperfil
	 * @param number
	 * @param type
	 * @return id de la fila creada, o -1 si falla
	 */
	public long createBlacklist(long idperfil, String number, String type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IDPERFIL, idperfil);
		initialValues.put(KEY_NUMBER, number);
		initialValues.put(KEY_TYPE, type);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	/**
	 * Borra el elemento de la tabla indicado
	 * @param rowId
	 * @return "true" si e borro con exito
	 */
	public boolean deleteBlacklist(long rowId) {
		// True only when a row with this id was removed. A missing id yields false, not an error.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;	
	}
	/**
	 * Recoge todos los elementos de la tabla indicado
	 * @param idperfil
	 * @return devuelve un cursor con todos los elementos de la tabla
	 */
	public Cursor fetchAllBlacklist(long idperfil) throws SQLException {
		Cursor mCursor =
				
			mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_IDPERFIL, KEY_NUMBER, KEY_TYPE},	
					KEY_IDPERFIL + "=" + idperfil, null,  //Condición
					null, null, null, null);				  // Orden, Grupos y Condición Grupo
		// The cursor points at the first row when the profile has rows. Closing it is the caller's
		// job.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Devuelve un cursor con la fila indicada
	 * @param rowId
	 * @return cursor con el elemento de la tabla
	 */
	public Cursor fetchBlacklist(long rowId) throws SQLException {
		Cursor mCursor =	
			mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_IDPERFIL, KEY_NUMBER, KEY_TYPE},     //Columnas
					KEY_ROWID + "=" + rowId, null, //Condición
					null, null, null, null);       // Orden, Grupos y Condición Grupo
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Modifica un elemento de la tabla con los valores indicados
	 * @param rowId
	 * @param idperfil
	 * @param number
	 * @param type
	 * @return "true" si se actualiza correctamente
	 */
	public boolean updateBlacklist(long rowId, long idperfil, String number, String type) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDPERFIL, idperfil);
		args.put(KEY_NUMBER, number);
		args.put(KEY_TYPE, type);
		// The row is rewritten in full, so pass the current values of fields that should not
		// change. Returns false when no row has this id.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Creacion de objetos Task para lista
	 * 
	 * @param idperfil
	 *            perfil de la tarea
	 * @return list de Objetos Tareas
	 */
	public List<Task> getAllTask(long idperfil) {
		List<Task> tasks = new ArrayList<Task>();
		// Select All Query
		Cursor call = fetchAllBlacklist(idperfil);
		// looping through all rows and adding to list
		if (call.moveToFirst()) {
			do {
				// Each row starts titled as whitelist. Only an exact match with the blacklist text
				// retitles it.
				Task t = new Task(call.getLong(call.getColumnIndexOrThrow(KEY_ROWID)),
						call.getLong(call.getColumnIndexOrThrow(KEY_IDPERFIL)),
						android.R.drawable.sym_call_missed, mCtx.getString(R.string.task_whitelist), "BlackWhitelistDB");
			// The match uses the current locale's blacklist string, so a type stored in another
			// language stays whitelist. A NULL type column throws here.
			if (call.getString(call.getColumnIndexOrThrow(KEY_TYPE)).equals(mCtx.getString(R.string.task_blacklist))) {
				t.setTitle(mCtx.getString(R.string.task_blacklist));
				}
						// Adding task to list
						tasks.add(t);
			} while (call.moveToNext());
		}
		call.close();
		// return tasks list
		return tasks;
	}
	/**
	 * No tables are created or migrated. blackwhitelist has to exist in "Geotask" before any
	 * query.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			// Keep the name and version equal to those of the other helpers on "Geotask". A lower
			// version makes the default onDowngrade throw.
			super(context, DBAdapter.DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}

}
