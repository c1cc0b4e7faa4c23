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
import java.util.StringTokenizer;

/**
 * Clase para las tareas del tipo "Llamada"
 */
public class CallDB {

	public static final String KEY_ROWID = "_id"; // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL
	public static final String KEY_IDPERFIL = "idperfil"; // INTEGER
	public static final String KEY_NUMBER = "number"; // TEXT
	public static final String DATABASE_TABLE = "call"; // Nombre Tabla

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public CallDB(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Abrir base de datos
	 * 
	 * @return this
	 * @throws SQLException
	 */
	public CallDB open() throws SQLException {
		// getWritableDatabase throws SQLiteException if the file cannot be opened. Every other
		// method needs this call first, because mDb is null until then.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Cerrar base de datos
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Crea un elemento de la tabla
	 * 
	 * @param idperfil
	 *            perfil dueño del elemento
	 * @param number
	 *            telefono de contacto
	 * @return id de la fila creada, o -1 si falla
	 */
	public long createCall(long idperfil, String number) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IDPERFIL, idperfil);
		initialValues.put(KEY_NUMBER, number);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Elimina el elemento de la tabla indicado
	 * 
	 * @param rowId
	 * @return "true" si e borro con exito
	 */
	public boolean deleteCall(long rowId) {
		// True only if a row with this id existed. An unknown id returns false.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Recoge todos los elementos de la tabla del perfil indicado
	 * 
	 * @param idperfil
	 * @return cursor con los elementos del perfil, vacio si no hay
	 */
	public Cursor fetchAllCall(long idperfil) throws SQLException {
		Cursor mCursor =
				mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID,
						KEY_IDPERFIL, KEY_NUMBER}, // Columnas
						KEY_IDPERFIL + "=" + idperfil, null, // Condición
						null, null, null, null); // Orden, Grupos y Condición
													// Grupo
		if (mCursor != null) {
			// The cursor sits on the first row if the profile has any. The caller must close it.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Buscar con el rowId
	 * 
	 * @param rowId
	 * @return cursor con el elemento de la tabla
	 */
	public Cursor fetchCall(long rowId) throws SQLException {
		Cursor mCursor =
				mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
						KEY_IDPERFIL, KEY_NUMBER}, // Columnas
						KEY_ROWID + "=" + rowId, null, // Condición
						null, null, null, null); // Orden, Grupos y Condición
													// Grupo
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 
	 * Actualiza el elemento indicado
	 * 
	 * @param rowId
	 * @param idperfil
	 * @param number
	 * @return "true" si se actualiza correctamente
	 */
	public boolean updateCall(long rowId, long idperfil,
			String number) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDPERFIL, idperfil);
		args.put(KEY_NUMBER, number);
		// Both columns are overwritten, so pass the current idperfil when only the number changes.
		// Returns false if no row has this id.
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
		Cursor call = fetchAllCall(idperfil);
		// looping through all rows and adding to list
		if (call.moveToFirst()) {
			do {
				String contacto =
						call.getString(call.getColumnIndexOrThrow(KEY_NUMBER));
				// El titulo es la parte anterior a "<"
				StringTokenizer destinatario =
						new StringTokenizer(contacto, "<", false);
				// nextToken skips a leading "<" and stops at the next one. "Home <555>" gives
				// "Home " with its trailing space, and "<555>" gives "555>". A number that is
				// empty or only "<" makes nextToken throw NoSuchElementException. A NULL number
				// makes the StringTokenizer constructor throw.
				Task t =
						new Task(call.getLong(call.getColumnIndexOrThrow(KEY_ROWID)),
								call.getLong(call.getColumnIndexOrThrow(KEY_IDPERFIL)),
								android.R.drawable.sym_action_call, destinatario.nextToken(), DATABASE_TABLE);
				// Adding task to list
				tasks.add(t);
			} while (call.moveToNext());
		}
		call.close();
		// return tasks list
		return tasks;
	}

	/**
	 * Creates and migrates nothing, so queries fail unless the call table already exists in
	 * "Geotask".
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Name and version must match the other helpers that open "Geotask". A lower version
			// makes SQLiteOpenHelper's default onDowngrade throw.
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
