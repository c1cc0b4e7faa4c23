/*
 * Robolectric tests of the account flow. An account is linked through AutorizaFacebook from the
 * accounts screen, and the tests cover relinking, cancelling, and writing a wall message in
 * TFacebook for a chosen account. They also check that those messages are posted when a profile is
 * entered. Facebook.setUser picks the user that authorization returns (null makes it cancel, as
 * the cancel test shows), and getFeed reads back what was posted for each user. setUp opens
 * CFacebookDB and creates one profile without an address.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.android.Facebook;
import com.obdenor.database.CFacebookDB;
import com.obdenor.database.FacebookDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.authorize.AutorizaFacebook;
import com.obdenor.geotask.task.TFacebook;
import com.obdenor.geotask.utils.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private GeoTask launcher;
	private CFacebookDB cfacebookdb;
	private long casa;

	@Before
	public void setUp() {
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		cfacebookdb = new CFacebookDB(launcher).open();
		casa = new PerfilDB(launcher).open().createPerfil("Casa", "", null, null, 100);
	}

	/**
	 * Sets the user and runs a whole link; the activity has finished by the time it is returned.
	 */
	private AutorizaFacebook enlaza(String usuario) {
		Facebook.setUser(usuario);
		return Robolectric.buildActivity(AutorizaFacebook.class).setup().get();
	}

	private Cursor cuenta(String nombre) {
		Cursor c = cfacebookdb.fetchCFacebookName(nombre);
		c.moveToFirst();
		return c;
	}

	@Test
	public void anAccountIsLinkedFromAccountsAndListedOnReturn() {
		ActivityController<Accounts> cuentas = Robolectric.buildActivity(Accounts.class).setup();
		// Confirms the opening dialog, then picks the second item of the next one, which starts
		// AutorizaFacebook.
		TestSupport.pulsa(DialogInterface.BUTTON_POSITIVE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent autoriza = shadowOf(cuentas.get()).getNextStartedActivity();
		assertEquals(AutorizaFacebook.class.getName(), autoriza.getComponent().getClassName());

		Facebook.setUser("Ana García");
		// Built with the very intent that Accounts started; it finishes as soon as the link is
		// stored.
		AutorizaFacebook enlace = Robolectric.buildActivity(AutorizaFacebook.class, autoriza).setup().get();
		assertTrue(enlace.isFinishing());
		// Pausing and resuming lets Accounts reload its list with the new account.
		cuentas.pause().resume();
		Task cuenta = (Task) cuentas.get().getListAdapter().getItem(0);
		assertEquals("Ana García", cuenta.getTitle());
		assertEquals(R.drawable.ic_facebook, cuenta.getIcon());
		Cursor c = cuenta("Ana García");
		// The stored expiry lies in the future.
		assertTrue(c.getLong(c.getColumnIndexOrThrow("access_expires")) > System.currentTimeMillis());
	}

	@Test
	public void aSecondLinkUpdatesTheAccountAndACancelledOneWarnsAndCloses() {
		enlaza("Luis");
		String primero = cuenta("Luis").getString(2);
		// A second link for the same name updates the one existing row, and column 2 changes
		// value.
		enlaza("Luis");
		assertEquals(1, cfacebookdb.fetchAllCFacebook().getCount());
		assertFalse(primero.equals(cuenta("Luis").getString(2)));

		// A null user cancels the link: the warning toast shows, the activity finishes and no row
		// is added.
		AutorizaFacebook cancelado = enlaza(null);
		assertEquals(launcher.getString(R.string.aviso_sin_logeo), ShadowToast.getTextOfLatestToast());
		assertTrue(cancelado.isFinishing());
		assertEquals(1, cfacebookdb.fetchAllCFacebook().getCount());
	}

	private TFacebook editor(long mensaje) {
		Intent i = new Intent(launcher, TFacebook.class).putExtra("_id", casa).putExtra("idperfil", mensaje);
		return Robolectric.buildActivity(TFacebook.class, i).setup().get();
	}

	@Test
	public void aWallPostIsWrittenForAnAccountAndReopensWithIt() {
		TFacebook sinCuentas = editor(0);
		// With no accounts, the editor opens a single warning dialog whose positive button starts
		// AutorizaFacebook.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(launcher.getString(R.string.aviso_cuenta_facebook),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TestSupport.pulsa(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AutorizaFacebook.class.getName(),
				shadowOf(sinCuentas).getNextStartedActivity().getComponent().getClassName());

		cfacebookdb.createCFacebook("Ana", "tok-a", 0);
		long luis = cfacebookdb.createCFacebook("Luis", "tok-l", 0);
		TFacebook vacio = editor(0);
		// Saving with an empty text closes the editor without storing a message.
		shadowOf(vacio).clickMenuItem(R.id.guardar);
		assertTrue(vacio.isFinishing());
		FacebookDB facebookdb = new FacebookDB(launcher).open();
		assertEquals(0, facebookdb.fetchAllMessage(casa).getCount());

		TFacebook tfacebook = editor(0);
		((EditText) tfacebook.findViewById(R.id.wallfb)).setText("Ya en casa");
		((Spinner) tfacebook.findViewById(R.id.cuentas_fb)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tfacebook).clickMenuItem(R.id.guardar);
		Cursor c = facebookdb.fetchAllMessage(casa);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The message stores the id of the chosen account.
		assertEquals(luis, c.getLong(c.getColumnIndexOrThrow("idcuenta")));

		// Reopened with the message id, the editor restores both the account position and the
		// text.
		TFacebook otra = editor(c.getLong(c.getColumnIndexOrThrow("_id")));
		assertEquals(1, ((Spinner) otra.findViewById(R.id.cuentas_fb)).getSelectedItemPosition());
		assertEquals("Ya en casa", ((EditText) otra.findViewById(R.id.wallfb)).getText().toString());
	}

	@Test
	public void enteringPostsEachMessageWithItsOwnAccountButNotWithAnExpiredOne() {
		enlaza("Marta");
		enlaza("Pablo");
		enlaza("Caducada");
		Cursor caducada = cuenta("Caducada");
		// Sets the expiry one second in the past.
		cfacebookdb.updateCFacebook(caducada.getLong(0), "Caducada", caducada.getString(2),
				System.currentTimeMillis() - 1000);
		FacebookDB facebookdb = new FacebookDB(launcher).open();
		facebookdb.createMessage(casa, cuenta("Marta").getLong(0), "Hola desde casa");
		facebookdb.createMessage(casa, cuenta("Pablo").getLong(0), "Ya llego");
		facebookdb.createMessage(casa, caducada.getLong(0), "No sale");

		TestSupport.entra(launcher, casa);
		assertEquals(Arrays.asList("Hola desde casa"), Facebook.getFeed("Marta"));
		assertEquals(Arrays.asList("Ya llego"), Facebook.getFeed("Pablo"));
		// Each message is posted only to its own account's feed, and the expired account posts
		// nothing.
		assertEquals(Arrays.asList(), Facebook.getFeed("Caducada"));
	}
}
