package com.obdenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.obdenor.geotask.R;
import com.obdenor.geotask.utils.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the C_twitter account table. Writes also show a toast, so create and update need
 * a thread with a Looper.
 */
public class CTwitterDB {
	
	public static final String KEY_ROWID = "_id"; // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL
	public static final String KEY_NAME = "name"; // TEXT
	public static final String KEY_TOKEN = "token"; // TEXT
	public static final String KEY_TOKEN_SECRET = "token_secret"; // TEXT
	public static final String DATABASE_TABLE = "C_twitter"; // nombre Tabla

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public CTwitterDB(Context ctx) {
		mCtx = ctx;
	}
	/**
	 * Abrir base de datos
	 * 
	 * @return this
	 * @throws SQLException
	 */
	public CTwitterDB open() throws SQLException {
		// getWritableDatabase throws SQLiteException if the file cannot be opened. mDb stays null
		// until this runs.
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
	 * Crear una nueva fila
	 * 
	 * @param name
	 * @param token
	 * @param token_secret
	 * @return id de la fila creada, o -1 si falla
	 */
	public long createCTwitter(String name, String token,
			String token_secret) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_TOKEN, token);
		initialValues.put(KEY_TOKEN_SECRET, token_secret);
		
		// The toast is shown before the insert, whatever the insert returns. Toast.makeText throws
		// on a thread without a Looper, so this is normally called from the UI thread.
		Toast.makeText(mCtx, mCtx.getString(R.string.cuenta_prin) + " " + name + " " + mCtx.getString(R.string.cuenta_fin_act), 
				 Toast.LENGTH_SHORT).show();
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Borrar la fila indicada
	 * 
	 * @param rowId
	 * @return "TRUE" si se borra con exito, en otro caso "FALSE"
	 */
	public boolean deleteCTwitter(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * Comprueba si ya existe la cuenta de Twitter.
	 * Si existe la actualiza con los datos nuevos y sino la crea.
	 * 
	 * @param name
	 * @param token
	 * @param token_secret
	 * @return id de la cuenta
	 */
	public long compruebaCTwitter(String name, String token,
			String token_secret){
		// This is an upsert keyed on name, and it shows one toast either way, "modified" or
		// "created". With several rows of the same name, only the first one returned is updated.
		Cursor c = fetchCTwitterName(name);
		long id;
		if (c.moveToFirst()) {
			id=c.getLong(c.getColumnIndexOrThrow(KEY_ROWID));
			// The update result is discarded, so the found id is returned even if the write
			// changed nothing.
			updateCTwitter(id, name, token, token_secret);
		} else {
			id = createCTwitter(name, token, token_secret);
		}
		c.close();
		return id;
	}

	/**
	 * Actualiza el registro. Usa el ROWID
	 * 
	 * @param rowId
	 * @param name
	 * @param token
	 * @param token_secret
	 * @return "TRUE" si ha sido exitoso, en otro caso "FALSE"
	 */
	public boolean updateCTwitter(long rowId, String name, String token,
			String token_secret) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_TOKEN, token);
		args.put(KEY_TOKEN_SECRET, token_secret);
		// The toast is shown before the update and does not depend on whether a row matched. It
		// needs a Looper thread.
		Toast.makeText(mCtx, mCtx.getString(R.string.cuenta_prin) + " " + name + " " + mCtx.getString(R.string.cuenta_fin_mod), 
				 Toast.LENGTH_SHORT).show();
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Devolver todas las filas
	 * 
	 * @return cursor con todas las filas
	 */
	public Cursor fetchAllCTwitter() {
		// The cursor is left before the first row. The caller must move it and close it.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_TOKEN, KEY_TOKEN_SECRET }, null, null, null, null, null);
	}

	/**
	 * Devolver el elemento indicado
	 * 
	 * @param rowId
	 * @return cursor con el elemento indicado
	 * @throws SQLException
	 */
	public Cursor fetchCTwitter(long rowId) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, 				    //TABLA
				new String[] { KEY_ROWID, KEY_NAME, KEY_TOKEN, 
						KEY_TOKEN_SECRET},							    	//COLUMNS
				KEY_ROWID + "=" + rowId, null, 								//CONDICION
				null, null, null, null); 									//GROUP BY,
																	 		//HAVING,
																			//ORDER BY,
																			//LIMIT
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Devolver un cursor con el nombre de Twitter dado
	 * 
	 * @param name
	 *            Nombre de Twitter
	 * @return cursor con un resultado si existe o vacio
	 */
	public Cursor fetchCTwitterName(String name) {
		// name is passed as a bind argument, so quotes need no escaping. select * still includes
		// KEY_ROWID.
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
		Cursor twitter = fetchAllCTwitter();
		// looping through all rows and adding to list
		if (twitter.moveToFirst()) {
			do {
				// Accounts have no idperfil column, so 0 is passed in that position.
				Task t = new Task(twitter.getLong(twitter.getColumnIndexOrThrow(KEY_ROWID)),
						0, R.drawable.ic_twitter,
						twitter.getString(twitter.getColumnIndexOrThrow(KEY_NAME)), DATABASE_TABLE);
						// Adding account to list
						tasks.add(t);
			} while (twitter.moveToNext());
		}
		twitter.close();
		// return tasks list
		return tasks;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The name and version must match the other "Geotask" helpers. A lower version makes
			// the default onDowngrade throw.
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
		 * Creates no tables. C_twitter must already exist in "Geotask".
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
