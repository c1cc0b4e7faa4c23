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
 * Data access for the bwlist table, whose rows are grouped by idperfil. open() must be called
 * before any other method; until then mDb and mDbHelper are null.
 */
public class BWlistDB {
	
	public static final String KEY_ROWID = "_id"; // INTEGER PRIMARY KEY AUTOINCREMENT
	public static final String KEY_IDPERFIL = "idperfil"; // INTEGER
	public static final String KEY_NUMBER = "number"; // TEXT
	public static final String KEY_TYPE = "type"; // TEXT
	public static final String DATABASE_TABLE = "bwlist"; // Nombre Tabla
	
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	public BWlistDB(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * getWritableDatabase throws SQLiteException if the "Geotask" file cannot be opened for
	 * writing.
	 */
	public BWlistDB open() throws SQLException{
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
	public long createBWlist(long idperfil, String number, String type) {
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
	public boolean deleteBWlist(long rowId) {
		// True only if a row with this id existed. An unknown id returns false and raises no
		// error.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;	
	}
	/**
	 * Recoge todos los elementos de la tabla indicado
	 * @param idperfil
	 * @return devuelve un cursor con todos los elementos de la tabla
	 */
	public Cursor fetchAllBWlist(long idperfil) throws SQLException {
		Cursor mCursor =
				
			mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_IDPERFIL, KEY_NUMBER, KEY_TYPE},	
					KEY_IDPERFIL + "=" + idperfil, null,  //Condición
					null, null, null, null);				  // Orden, Grupos y Condición Grupo
		// The cursor is left on the first row if there is one. The caller owns it and must close
		// it.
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
	public Cursor fetchBWlist(long rowId) throws SQLException {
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
	public boolean updateBWlist(long rowId, long idperfil, String number, String type) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDPERFIL, idperfil);
		args.put(KEY_NUMBER, number);
		args.put(KEY_TYPE, type);
		// Every column except the id is overwritten, so all fields must be passed. Returns true
		// only if the id matched a row.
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
		Cursor bw = fetchAllBWlist(idperfil);
		// looping through all rows and adding to list
		if (bw.moveToFirst()) {
			do {
				// The title starts as the whitelist text. It changes only when the stored type
				// equals the blacklist text exactly.
				Task t = new Task(bw.getLong(bw.getColumnIndexOrThrow(KEY_ROWID)),
						bw.getLong(bw.getColumnIndexOrThrow(KEY_IDPERFIL)),
						android.R.drawable.sym_call_missed, mCtx.getString(R.string.task_whitelist), "bwlist");
			// The type is compared with the string resource for the current locale, so a row
			// written under another language shows as whitelist. A NULL type makes getString
			// return null, and equals then throws.
			if (bw.getString(bw.getColumnIndexOrThrow(KEY_TYPE)).equals(mCtx.getString(R.string.task_blacklist))) {
				t.setTitle(mCtx.getString(R.string.task_blacklist));
				}
						// Adding task to list
						tasks.add(t);
			} while (bw.moveToNext());
		}
		bw.close();
		// return tasks list
		return tasks;
	}
	/**
	 * Creates and migrates nothing, so queries fail unless bwlist already exists in "Geotask".
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			// Name and version must match the other helpers that open "Geotask". With a lower
			// version, SQLiteOpenHelper's default onDowngrade throws.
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
