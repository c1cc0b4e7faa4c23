/*
 * Robolectric tests of call filtering. A list is edited in BlackWhitelist and stored through
 * BWlistDB, and it becomes active once its profile is entered. A ringing call is ended when the
 * active lists reject its number. A whitelist beats any blacklist, leaving drops one profile's
 * lists, stop drops them all, and the editor restores a list and applies its rules for empty
 * lists. The static lists in IncomingNumberList are cleared before each test, and two contacts are
 * installed before the launcher is built.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.obdenor.database.BWlistDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.task.BlackWhitelist;
import com.obdenor.geotask.utils.IncomingNumberList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlackWhitelistTest.EndedCalls.class)
public class BlackWhitelistTest {

	/** The host's TelecomManager, counting the calls it is asked to end. */
	@Implements(TelecomManager.class)
	public static class EndedCalls extends ShadowTelecomManager {
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	private GeoTask launcher;
	private PerfilDB perfildb;
	private BWlistDB bwlistdb;

	@Before
	public void setUp() {
		IncomingNumberList.clearBMap();
		IncomingNumberList.clearWMap();
		TestSupport.contactos("Luis", "600333444", "Ana", "600 111 222");
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		perfildb = new PerfilDB(launcher).open();
		bwlistdb = new BWlistDB(launcher).open();
	}

	/** A call rings; true if the app ended it. */
	private boolean suena(String numero) {
		// Broadcasts a ringing phone-state change carrying the number, then idles the looper so
		// the receiver runs; the call counts as ended only if endCall ran during that broadcast.
		int antes = EndedCalls.ended;
		launcher.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
		shadowOf(Looper.getMainLooper()).idle();
		return EndedCalls.ended > antes;
	}

	private BlackWhitelist editor(long perfil, long lista) {
		// The profile id goes under "_id" and the list row id under "idperfil"; the tests pass 0
		// there for a new list.
		Intent i = new Intent(launcher, BlackWhitelist.class).putExtra("_id", perfil).putExtra("idperfil", lista);
		return Robolectric.buildActivity(BlackWhitelist.class, i).setup().get();
	}

	private Cursor lista(long perfil) {
		return bwlistdb.fetchAllBWlist(perfil);
	}

	@Test
	public void aBlacklistStoredForAProfileEndsItsCallsAfterEntering() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		BlackWhitelist editor = editor(casa, 0);
		// The dialog shown on opening is answered with its negative button, and the row saved
		// below is then typed as a blacklist.
		TestSupport.pulsa(DialogInterface.BUTTON_NEGATIVE);
		ListView contactos = editor.getListView();
		assertEquals(2, contactos.getCount());
		// Checks the first contact row, whose number is the one asserted below, spaces included.
		contactos.setItemChecked(0, true);
		shadowOf(editor).clickMenuItem(R.id.guardar);
		assertTrue(editor.isFinishing());
		Cursor c = lista(casa);
		assertEquals("600 111 222", c.getString(c.getColumnIndexOrThrow("number")));
		assertEquals(launcher.getString(R.string.task_blacklist), c.getString(c.getColumnIndexOrThrow("type")));

		// No profile has been entered yet, so no list is active and the call rings through.
		assertFalse(suena("600111222"));
		TestSupport.entra(launcher, casa);
		// The number is stored with spaces but rings without them, so the comparison is made on
		// the digits alone.
		assertTrue(suena("600111222"));
		assertFalse(suena("600333444"));
	}

	@Test
	public void aWhitelistGoesBeforeEveryBlacklist() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		long oficina = perfildb.createPerfil("Oficina", "", null, null, 100);
		bwlistdb.createBWlist(casa, "600333444", launcher.getString(R.string.task_whitelist));
		bwlistdb.createBWlist(oficina, "600333444,600 111 222", launcher.getString(R.string.task_blacklist));
		TestSupport.entra(launcher, oficina);
		TestSupport.entra(launcher, casa);
		// The number is on both lists, yet the whitelist wins and the call is kept.
		assertFalse(suena("600333444"));
		assertTrue(suena("600111222"));
		// The number is on neither list: with a whitelist active, any number not on it is ended.
		assertTrue(suena("600999888"));
	}

	@Test
	public void leavingDropsThatProfilesListAndStopDropsThemAll() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		long oficina = perfildb.createPerfil("Oficina", "", null, null, 100);
		bwlistdb.createBWlist(casa, "600 111 222", launcher.getString(R.string.task_blacklist));
		bwlistdb.createBWlist(oficina, "600333444", launcher.getString(R.string.task_blacklist));
		TestSupport.entra(launcher, casa);
		TestSupport.entra(launcher, oficina);

		// A removal with casa's id drops only its blacklist, while the other profile's list still
		// ends calls.
		launcher.sendBroadcast(new Intent("com.obdenor.geotask.remove").putExtra("_id", casa));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(suena("600111222"));
		assertTrue(suena("600333444"));

		// Stop's removal carries no id and empties every list.
		shadowOf(launcher).clickMenuItem(R.id.stop);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(suena("600333444"));
	}

	@Test
	public void theEditorRestoresAListSwitchesItsTypeAndKeepsTheEmptyListRules() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		long id = bwlistdb.createBWlist(casa, "600333444", launcher.getString(R.string.task_whitelist));
		BlackWhitelist editor = editor(casa, id);
		assertEquals(launcher.getString(R.string.whitelist), editor.getTitle());
		// Rows follow the contact order; only the second row, holding the stored number, is
		// checked.
		assertFalse(editor.getListView().isItemChecked(0));
		assertTrue(editor.getListView().isItemChecked(1));

		// an empty whitelist waits for the dialog
		editor.getListView().setItemChecked(1, false);
		// Saving an empty whitelist keeps the editor open and shows the whitelist_empty dialog;
		// confirming it stores an empty number.
		shadowOf(editor).clickMenuItem(R.id.guardar);
		assertFalse(editor.isFinishing());
		assertEquals(launcher.getString(R.string.whitelist_empty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TestSupport.pulsa(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		Cursor c = lista(casa);
		assertEquals("", c.getString(c.getColumnIndexOrThrow("number")));

		// switched to blacklist, an empty list deletes the row
		editor = editor(casa, id);
		// Switches the type through the menu item. The reopened list is still empty, and saving it
		// as a blacklist deletes the row.
		editor.onOptionsItemSelected(new RoboMenuItem(R.id.blacklist));
		assertEquals(launcher.getString(R.string.blacklist), editor.getTitle());
		shadowOf(editor).clickMenuItem(R.id.guardar);
		assertTrue(editor.isFinishing());
		assertEquals(0, lista(casa).getCount());
	}
}
