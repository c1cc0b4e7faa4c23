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
 * Data access for the C_facebook account table. open() must come before any other call, and
 * close() releases the helper's connection.
 */
public class CFacebookDB {
	
	public static final String KEY_ROWID = "_id"; // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL
	public static final String KEY_NAME = "name"; // TEXT
	public static final String KEY_ACCESS_TOKEN = "access_token"; // TEXT
	public static final String KEY_ACCESS_EXPIRES = "access_expires"; //INTEGER
	public static final String DATABASE_TABLE = "C_facebook"; // nombre Tabla

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public CFacebookDB(Context ctx) {
		mCtx = ctx;
	}
	/**
	 * Abrir base de datos
	 * 
	 * @return this
	 * @throws SQLException
	 */
	public CFacebookDB open() throws SQLException {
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
	 * Crear un nuevo elemento de la tabla
	 * 
	 * @param name
	 * @param access_token
	 * @param access_expires
	 * @return id de la fila creada, o -1 si falla
	 */
	public long createCFacebook(String name, String access_token,
			long access_expires) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_ACCESS_TOKEN, access_token);
		initialValues.put(KEY_ACCESS_EXPIRES, access_expires);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Borrar la fila indicada
	 * 
	 * @param rowId
	 * @return "TRUE" si se borra con exito, en otro caso "FALSE"
	 */
	public boolean deleteCFacebook(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * Comprueba si ya existe la cuente de Facebook.
	 * Si existe la actualiza con los datos nuevos y sino la crea.
	 * 
	 * @param name
	 * @param access_token
	 * @param access_expires
	 * @return id de la cuenta
	 */
	public long compruebaCFacebook(String name, String access_token,
			long access_expires){
		// This is an upsert keyed on name. If several rows share a name, only the first one
		// returned is updated.
		Cursor c = fetchCFacebookName(name);
		long id;
		if (c.moveToFirst()) {
			id=c.getLong(c.getColumnIndexOrThrow(KEY_ROWID));
			// The update result is ignored, so the existing id is returned even if no row changed.
			updateCFacebook(id, name, access_token, access_expires);
		} else {
			// A failed insert makes this method return -1.
			id = createCFacebook(name, access_token, access_expires);
		}
		c.close();
		return id;
	}

	/**
	 * Actualiza el registro. Usa el ROWID
	 * 
	 * @param rowId
	 * @param name
	 * @param access_token
	 * @param access_expires
	 * @return "TRUE" si ha sido exitoso, en otro caso "FALSE"
	 */
	public boolean updateCFacebook(long rowId, String name, String access_token,
			long access_expires) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_ACCESS_TOKEN, access_token);
		args.put(KEY_ACCESS_EXPIRES, access_expires);
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Devolver todos los registros
	 * 
	 * @return cursor con todos los regitros
	 */
	public Cursor fetchAllCFacebook() {
		// Unlike fetchCFacebook, this cursor is left before the first row. Callers must move it
		// before reading and must close it.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_ACCESS_TOKEN, KEY_ACCESS_EXPIRES },
				null, null, null, null, null);
	}

	/**
	 * Devolver el elemento indicado
	 * 
	 * @param rowId
	 * @return cursor con el elemento indicado
	 * @throws SQLException
	 */
	public Cursor fetchCFacebook(long rowId) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, 				// TABLA
				new String[] { KEY_ROWID, KEY_NAME, KEY_ACCESS_TOKEN,
						KEY_ACCESS_EXPIRES }, 							// COLUMNAS
				KEY_ROWID + "=" + rowId, null, 							// CONDICION
				null, null, null, null);								// GROUP BY,
																		// HAVING,
																		// ORDER
																		// BY,
																		// LIMIT
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Devolver un cursor con el nombre de Facebook dado
	 * 
	 * @param name
	 *            Nombre de Facebook
	 * @return cursor con un resultado si existe o vacio
	 */
	public Cursor fetchCFacebookName(String name) {
		// The name is bound as a parameter, so quotes in it need no escaping. select * still
		// includes KEY_ROWID, which callers read by name.
		String p_query = "select * from " + DATABASE_TABLE + " where " + KEY_NAME + "= ?";
		return mDb.rawQuery(p_query, new String[] {name});
			
	}
	/**
	 * Creacion de objetos Task para lista de Cuentas
	 * 
	 * @return Lista de Objetos Task
	 */
	public List<Task> getAllAccount() {
		List<Task> tasks = new ArrayList<Task>();
		// Select All Query
		Cursor fb = fetchAllCFacebook();
		// looping through all rows and adding to list
		if (fb.moveToFirst()) {
			do {
				// Account rows have no idperfil column, so 0 fills that position of the Task.
				Task t = new Task(fb.getLong(fb.getColumnIndexOrThrow(KEY_ROWID)),
						0, R.drawable.ic_facebook, 
						fb.getString(fb.getColumnIndexOrThrow(KEY_NAME)), DATABASE_TABLE);
						// Adding account to list
						tasks.add(t);
			} while (fb.moveToNext());
		}
		fb.close();
		// return tasks list
		return tasks;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Keep the name and version equal to the other helpers on "Geotask". A lower version
			// makes the default onDowngrade throw.
			super(context, DBAdapter.DATABASE_NAME, null, DBAdapter.DATABASE_VERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Habilitar el uso de foreign keys
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		/**
		 * Creates no tables. C_facebook must already exist in "Geotask".
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
