/*
 * Helpers the Robolectric tests share: a context-menu item, seed tasks, opening a Perfil screen,
 * pressing or reading the latest AlertDialog, and broadcasting a place entry. Helpers that make
 * the app act idle the main looper before returning, so a caller can assert at once. The two fakes
 * keep their data in static fields: contactos() must set Contactos.filas before the provider is
 * created, and SimSms.sent collects every text sent.
 */
package com.obdenor.geotask;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.obdenor.database.BWlistDB;
import com.obdenor.database.CFacebookDB;
import com.obdenor.database.CTwitterDB;
import com.obdenor.database.CallDB;
import com.obdenor.database.FacebookDB;
import com.obdenor.database.ReminderDB;
import com.obdenor.database.SmsDB;
import com.obdenor.database.TwitterDB;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/** What several tests share. */
public class TestSupport {

	/** A context-menu item as the list hands it over for the row at position with that id. */
	public static MenuItem contextItem(int itemId, int position, long rowId) {
		// Only the position and row id are filled in and the target view is null, so a handler can
		// rely on position and id alone.
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, position, rowId);
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** One task of each of the six kinds for the profile, in the order Perfil lists them. */
	public static long[] oneTaskOfEachKind(Context c, long perfil) {
		// The tweet and the Facebook message each need an account id, so one account of each kind
		// is created first.
		long cuentaTwitter = new CTwitterDB(c).open().createCTwitter("ana", "1-tok", "sec");
		long cuentaFacebook = new CFacebookDB(c).open().createCFacebook("Ana", "tok", 0);
		// Ids come back in array order: reminder, SMS, call, BWlist entry, tweet, Facebook
		// message.
		return new long[] {
				new ReminderDB(c).open().createReminder(perfil, "Comprar pan", "en la esquina"),
				new SmsDB(c).open().createSms(perfil, "Ana <600111222>", "Llego"),
				new CallDB(c).open().createCall(perfil, "Luis <600333444>"),
				new BWlistDB(c).open().createBWlist(perfil, "600111222", c.getString(R.string.task_blacklist)),
				new TwitterDB(c).open().createTweet(perfil, cuentaTwitter, "Hola"),
				new FacebookDB(c).open().createMessage(perfil, cuentaFacebook, "Hola muro") };
	}

	/** Opens the profile's screen. */
	public static Perfil abrePerfil(Context c, long perfil) {
		return Robolectric.buildActivity(Perfil.class, new Intent(c, Perfil.class).putExtra("_id", perfil)).setup().get();
	}

	/** Presses a button of the latest dialog. */
	public static void pulsa(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		// Idling the main looper runs what the click posted, such as the dismissal and any dialog
		// that follows, before the caller asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the latest dialog. */
	public static String dialogo() {
		// The shadow is needed because AlertDialog offers no public getter for its message.
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** What the area service broadcasts when the phone enters the profile's place. */
	public static void entra(Context c, long perfil) {
		c.sendBroadcast(new Intent("com.obdenor.geotask.tasks").putExtra("_id", perfil));
		// Receivers get the broadcast through the main looper, so idling it delivers the broadcast
		// before this returns.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers the device's contacts: name, number, name, number... */
	public static void contactos(String... nombresYNumeros) {
		// Arguments must come in pairs because onCreate reads them two at a time: contactos("Ana",
		// "600111222", "Luis", "600333444") gives two rows, while a lone trailing name throws.
		Contactos.filas = nombresYNumeros;
		// Robolectric creates the provider, which runs onCreate, and registers it under the
		// contacts authority, so ContactsContract queries reach it.
		Robolectric.setupContentProvider(Contactos.class, ContactsContract.AUTHORITY);
	}

	/** The contacts provider: phone rows of ContactsContract.Data in a table of their own. */
	public static class Contactos extends ContentProvider {
		static String[] filas = {};
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database, so each provider instance starts with only
			// the rows from filas.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table data (_id integer primary key, display_name text, data1 text, data2 integer, mimetype text)");
			for (int i = 0; i < filas.length; i += 2)
				db.execSQL("insert into data (display_name, data1, data2, mimetype) values (?, ?, 2, 'vnd.android.cursor.item/phone_v2')",
						new Object[] { filas[i], filas[i + 1] });
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The URI is ignored and every query reads the one data table, so a projection or
			// selection that names a column the table lacks fails.
			return db.query("data", projection, selection, args, null, null, sort);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The host's SmsManager on a SIM's subscription, keeping every message sent: "number:
	 * part|part". SmsManager's default instance lives for the whole run, so robolectric.properties
	 * gives this shadow to every test.
	 */
	@Implements(SmsManager.class)
	public static class SimSms extends ShadowSmsManager {
		static List<String> sent = new ArrayList<String>();

		@Implementation
		protected int getSubscriptionId() {
			return 1;
		}

		@Implementation
		@Override
		protected void sendTextMessage(String to, String sc, String text, PendingIntent sentPI, PendingIntent deliveryPI) {
			// The service centre and both PendingIntents are dropped, so no sent or delivered
			// callback fires.
			sent.add(to + ": " + text);
		}

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
				ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveryPIs) {
			// Parts are joined with a bar: parts "Hola" and "adios" sent to 600111222 give
			// "600111222: Hola|adios".
			sent.add(to + ": " + String.join("|", parts));
		}
	}
}
