package com.obdenor.geotask;

import android.content.Context;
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

import org.robolectric.fakes.RoboMenuItem;

/** What several tests share. */
public class TestSupport {

	/** A context-menu item as the list hands it over for the row at position with that id. */
	public static MenuItem contextItem(int itemId, int position, long rowId) {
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
		long cuentaTwitter = new CTwitterDB(c).open().createCTwitter("ana", "1-tok", "sec");
		long cuentaFacebook = new CFacebookDB(c).open().createCFacebook("Ana", "tok", 0);
		return new long[] {
				new ReminderDB(c).open().createReminder(perfil, "Comprar pan", "en la esquina"),
				new SmsDB(c).open().createSms(perfil, "Ana <600111222>", "Llego"),
				new CallDB(c).open().createCall(perfil, "Luis <600333444>"),
				new BWlistDB(c).open().createBWlist(perfil, "600111222", c.getString(R.string.task_blacklist)),
				new TwitterDB(c).open().createTweet(perfil, cuentaTwitter, "Hola"),
				new FacebookDB(c).open().createMessage(perfil, cuentaFacebook, "Hola muro") };
	}
}
