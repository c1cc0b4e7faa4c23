/*
 * Defines the schema of the shared SQLite database "Geotask": a perfil table, child tables for
 * reminders, SMS, calls, number lists, tweets and Facebook messages, and two account tables. The
 * private helper builds every table and its delete triggers when the file is first created, and it
 * turns on foreign keys on each writable open. On a version change it drops and rebuilds
 * everything. The other database classes open the same file with helpers whose create and upgrade
 * callbacks are empty, so on a fresh install DBAdapter.open must run before them, or no tables are
 * made.
 */
package com.obdenor.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	/**
	 * File name shared by every helper in this package; each passes this name and
	 * DATABASE_VERSION, so all of them open one database.
	 */
	public static final String DATABASE_NAME = "Geotask";

	/**
	 * Raising this value makes DatabaseHelper.onUpgrade discard all stored data, because the
	 * helpers in the other classes do nothing on upgrade.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * Parent table for every per-profile table; PerfilDB always inserts activo as 1.
	 */
	private static final String DATABASE_CREATE_PERFIL = 
		"create table perfil ( _id integer primary key autoincrement, "
		+ "nombre text not null, direccion text, latitud real, longitud real, " 
		+ "radio integer not null, " + "activo integer not null);";

	private static final String DATABASE_CREATE_REMINDER =
		"create table reminder( _id integer primary key autoincrement, "
		+ "idperfil integer REFERENCES perfil ON DELETE CASCADE, title text not null, "
		+ "body text not null);";

	private static final String DATABASE_CREATE_SMS = 
		"create table sms ( _id integer primary key autoincrement, "
		+ "idperfil integer REFERENCES perfil ON DELETE CASCADE, number text not null, "
		+ "body text not null);";

	private static final String DATABASE_CREATE_CALL = 
		"create table call( _id integer primary key autoincrement, "
		+ "idperfil integer REFERENCES perfil ON DELETE CASCADE, number text not null);";

	private static final String DATABASE_CREATE_BWLIST = 
		"create table bwlist( _id integer primary key autoincrement, " 
		+ "idperfil integer REFERENCES perfil ON DELETE CASCADE, "
		+ "number text not null, type text not null);";

	/**
	 * Tweets reference both a profile and a C_twitter account, so deleting either parent removes
	 * the tweet.
	 */
	private static final String DATABASE_CREATE_TWITTER = 
		"create table twitter( _id integer primary key autoincrement, " 
		+ "idperfil integer REFERENCES perfil ON DELETE CASCADE, "
		+ "idcuenta integer REFERENCES C_twitter ON DELETE CASCADE, "
		+ "tweet text not null);";
	
	private static final String DATABASE_CREATE_CTWITTER = 
		"create table C_twitter ( _id integer primary key autoincrement, " 
		+ "name text not null, " + "token text not null, "
		+ "token_secret text not null);";

	private static final String DATABASE_CREATE_FACEBOOK = 
		"create table facebook ( _id integer primary key autoincrement, " 
		+ "idperfil integer REFERENCES perfil ON DELETE CASCADE, "
		+ "idcuenta integer REFERENCES C_facebook ON DELETE CASCADE, "
		+ "message text not null);";
	
	private static final String DATABASE_CREATE_CFACEBOOK = 
		"create table C_facebook ( _id integer primary key autoincrement, " 
		+ "name text not null, " + "access_token text not null, " 
		+ "access_expires text not null);";

	/**
	 * Triggers delete child rows before a parent row goes, and they fire whether or not foreign
	 * keys are enabled on the deleting connection.
	 */
	private static final String CREATE_TRIGGER_DELETE_REMINDER = 
		"CREATE TRIGGER fkd_reminder_perfil_id BEFORE DELETE ON perfil FOR EACH ROW "
		+ "BEGIN DELETE FROM reminder WHERE idperfil = OLD._id; END;";

	private static final String CREATE_TRIGGER_DELETE_SMS = 
		"CREATE TRIGGER fkd_sms_perfil_id BEFORE DELETE ON perfil FOR EACH ROW "
		+ "BEGIN DELETE FROM sms WHERE idperfil = OLD._id; END;";

	private static final String CREATE_TRIGGER_DELETE_CALL = 
		"CREATE TRIGGER fkd_call_perfil_id BEFORE DELETE ON perfil FOR EACH ROW "
		+ "BEGIN DELETE FROM call WHERE idperfil = OLD._id; END;";

	private static final String CREATE_TRIGGER_DELETE_BWLIST = 
		"CREATE TRIGGER fkd_blacklist_perfil_id BEFORE DELETE ON perfil FOR EACH ROW "
		+ "BEGIN DELETE FROM bwlist WHERE idperfil = OLD._id; END;";

	private static final String CREATE_TRIGGER_DELETE_TWITTER = 
		"CREATE TRIGGER fkd_twitter_perfil_id BEFORE DELETE ON perfil FOR EACH ROW "
		+ "BEGIN DELETE FROM twitter WHERE idperfil = OLD._id; END;";

	/**
	 * Unlike the perfil triggers, this one fires on account deletion and clears that account's
	 * tweets.
	 */
	private static final String CREATE_TRIGGER_DELETE_CTWITTER = 
		"CREATE TRIGGER fkd_twitter_cuenta_id BEFORE DELETE ON C_twitter FOR EACH ROW "
		+ "BEGIN DELETE FROM twitter WHERE idcuenta = OLD._id; END;";
	
	private static final String CREATE_TRIGGER_DELETE_FACEBOOK = 
		"CREATE TRIGGER fkd_facebook_perfil_id BEFORE DELETE ON perfil FOR EACH ROW "
		+ "BEGIN DELETE FROM facebook WHERE idperfil = OLD._id; END;";

	private static final String CREATE_TRIGGER_DELETE_CFACEBOOK = 
		"CREATE TRIGGER fkd_facebook_cuenta_id BEFORE DELETE ON C_facebook FOR EACH ROW "
		+ "BEGIN DELETE FROM facebook WHERE idcuenta = OLD._id; END;";

	private static final String TAG = "DBAdapter";

	private DatabaseHelper mDbHelper;

	private SQLiteDatabase mDb;

	private final Context mCtx;

	/**
	 * Sole helper that creates and upgrades the schema; the other classes' helpers reuse the file
	 * but leave these callbacks empty.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null,  DATABASE_VERSION);
		}
		@Override 
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
		/**
		 * Each account trigger runs after its account table exists, because CREATE TRIGGER needs
		 * the table it is attached to. The perfil table is created first for the same reason.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_PERFIL);
			db.execSQL(DATABASE_CREATE_REMINDER);
			db.execSQL(CREATE_TRIGGER_DELETE_REMINDER);
			db.execSQL(DATABASE_CREATE_SMS);
			db.execSQL(CREATE_TRIGGER_DELETE_SMS);
			db.execSQL(DATABASE_CREATE_CALL);
			db.execSQL(CREATE_TRIGGER_DELETE_CALL);
			db.execSQL(DATABASE_CREATE_BWLIST);
			db.execSQL(CREATE_TRIGGER_DELETE_BWLIST);
			db.execSQL(DATABASE_CREATE_TWITTER);
			db.execSQL(CREATE_TRIGGER_DELETE_TWITTER);
			db.execSQL(DATABASE_CREATE_CTWITTER);
			db.execSQL(CREATE_TRIGGER_DELETE_CTWITTER);
			db.execSQL(DATABASE_CREATE_FACEBOOK);
			db.execSQL(CREATE_TRIGGER_DELETE_FACEBOOK);
			db.execSQL(DATABASE_CREATE_CFACEBOOK);
			db.execSQL(CREATE_TRIGGER_DELETE_CFACEBOOK);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// The log warns that stored data is lost. Every table, with its triggers, is dropped
			// before every create statement runs again.
			db.execSQL("DROP TABLE IF EXISTS perfil");
			// After perfil, the eight dependent tables are dropped by name; IF EXISTS keeps a
			// partly built schema from failing the upgrade.
			for (String tabla : new String[] {"reminder", "sms", "call", "bwlist", "twitter",
					"C_twitter", "facebook", "C_facebook"})
				db.execSQL("DROP TABLE IF EXISTS " + tabla);
			// Rebuilds the full version-2 schema, so an upgrade from version 1 to 2 ends with
			// every table empty.
			onCreate(db);
		}
	}
	/**
	 * Building the helper does not open the file; creation or upgrade waits until open().
	 */
	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
		mDbHelper = new DatabaseHelper(mCtx);
	}
	/**
	 * getWritableDatabase runs onCreate or onUpgrade when needed, then onOpen, and throws
	 * SQLException if the file cannot be opened; returning this allows new DBAdapter(ctx).open().
	 */
	public DBAdapter open() throws SQLException {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database the helper opened; mDb still holds its reference afterwards.
	 */
	public void close() {
		mDbHelper.close();
	}

}
