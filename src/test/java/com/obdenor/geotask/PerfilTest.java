/*
 * Robolectric tests for the profile screens reached from the launcher. A profile is created and
 * renamed, and switched on or off from its row. The tests also delete profiles with all their
 * tasks, list the tasks and open each in its editor, and offer new tasks. Results from child
 * activities are handed to the launcher by hand through devuelve. The launcher is rebuilt after
 * direct database writes because its list is read at setup.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.task.ActivityWebView;
import com.obdenor.geotask.task.BlackWhitelist;
import com.obdenor.geotask.task.Call;
import com.obdenor.geotask.task.Foursquare;
import com.obdenor.geotask.task.Reminder;
import com.obdenor.geotask.task.Sms;
import com.obdenor.geotask.task.TFacebook;
import com.obdenor.geotask.task.Twitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

	private GeoTask launcher;
	private PerfilDB perfildb;

	@Before
	public void setUp() {
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		// The database is opened on the launcher's context for writes and reads made directly in
		// the tests.
		perfildb = new PerfilDB(launcher).open();
	}

	private String nombreEnFila(int fila) {
		// A fresh row view each time, so the text reflects the adapter's current data.
		View row = launcher.getListAdapter().getView(fila, null, launcher.getListView());
		return ((TextView) row.findViewById(R.id.nombreperfil)).getText().toString();
	}

	private Perfil abre(IntentForResult pedido) {
		return Robolectric.buildActivity(Perfil.class, pedido.intent).setup().get();
	}

	private void devuelve(IntentForResult pedido, Activity hija) {
		// Only the result code is passed, with null data, so the launcher can respond only to the
		// code.
		shadowOf(launcher).receiveResult(pedido.intent, shadowOf(hija).getResultCode(), null);
	}

	@Test
	public void createAProfileThenRenameItFromItsRow() {
		shadowOf(launcher).clickMenuItem(R.id.insert);
		IntentForResult nuevo = shadowOf(launcher).getNextStartedActivityForResult();
		// The insert item starts the profile screen with no extras, so it opens as a new profile.
		assertNull(nuevo.intent.getExtras());
		Perfil perfil = abre(nuevo);
		((EditText) perfil.findViewById(R.id.entry)).setText("Casa");
		shadowOf(perfil).clickMenuItem(R.id.guardar);
		devuelve(nuevo, perfil);
		assertEquals("Casa", nombreEnFila(0));

		View row = launcher.getListAdapter().getView(0, null, launcher.getListView());
		// Clicking the name on a row opens that profile for editing.
		row.findViewById(R.id.nombreperfil).performClick();
		IntentForResult editar = shadowOf(launcher).getNextStartedActivityForResult();
		perfil = abre(editar);
		EditText nombre = (EditText) perfil.findViewById(R.id.entry);
		assertEquals("Casa", nombre.getText().toString());
		nombre.setText("Hogar");
		// The back key saves the edit as guardar would: the name changes and the count stays at 1,
		// so the row is updated, not added.
		perfil.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		devuelve(editar, perfil);
		assertEquals(1, launcher.getListAdapter().getCount());
		assertEquals("Hogar", nombreEnFila(0));
	}

	@Test
	public void anEmptyNameSavesTheHintAndNoGuardarSavesNothing() {
		shadowOf(launcher).clickMenuItem(R.id.insert);
		IntentForResult nuevo = shadowOf(launcher).getNextStartedActivityForResult();
		Perfil perfil = abre(nuevo);
		shadowOf(perfil).clickMenuItem(R.id.noguardar);
		// noguardar leaves no profile.
		devuelve(nuevo, perfil);
		assertEquals(0, launcher.getListAdapter().getCount());

		// The same intent opens a new profile again.
		perfil = abre(nuevo);
		shadowOf(perfil).clickMenuItem(R.id.guardar);
		devuelve(nuevo, perfil);
		// A blank name is saved as the defecto string.
		assertEquals(launcher.getString(R.string.defecto), nombreEnFila(0));
	}

	@Test
	public void theRowToggleStoresActivoAndKeepsThePlace() {
		long id = perfildb.createPerfil("Casa", "Calle Mayor 1", 40.4168, -3.7038, 150);
		// Rebuilt so the row for the profile written just above is present.
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		ToggleButton toggle = (ToggleButton) launcher.getListAdapter()
				.getView(0, null, launcher.getListView()).findViewById(R.id.active);
		toggle.performClick();

		Cursor c = perfildb.fetchPerfil(id);
		// The profile starts active, so one click stores 0.
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow(PerfilDB.KEY_ACT)));
		// Toggling must leave the stored place untouched.
		assertEquals(40.4168, c.getDouble(c.getColumnIndexOrThrow(PerfilDB.KEY_LAT)), 1e-9);
		assertEquals(-3.7038, c.getDouble(c.getColumnIndexOrThrow(PerfilDB.KEY_LONG)), 1e-9);
		// A new row view shows the unchecked state, so the adapter reads the stored value again.
		ToggleButton rebound = (ToggleButton) launcher.getListAdapter()
				.getView(0, null, launcher.getListView()).findViewById(R.id.active);
		assertFalse(rebound.isChecked());
	}

	@Test
	public void deletingAProfileFromTheLauncherTakesItsTasksWithIt() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		long otro = perfildb.createPerfil("Otro", "", null, null, 100);
		TestSupport.oneTaskOfEachKind(launcher, casa);
		TestSupport.oneTaskOfEachKind(launcher, otro);
		// Rebuilt so the list holds both profiles.
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();

		// The first context item on the first profile's row deletes it.
		launcher.onContextItemSelected(TestSupport.contextItem(android.view.Menu.FIRST, 0, casa));

		assertEquals(1, launcher.getListAdapter().getCount());
		assertEquals("Otro", nombreEnFila(0));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(launcher.getDatabasePath("Geotask").getPath(), null, 0);
		// Each task table must keep only the other profile's row, so every kind of task is deleted
		// along with its profile.
		for (String tabla : new String[] { "reminder", "sms", "call", "bwlist", "twitter", "facebook" }) {
			Cursor c = db.rawQuery("select idperfil from " + tabla, null);
			assertEquals(tabla, 1, c.getCount());
			c.moveToFirst();
			assertEquals(tabla, otro, c.getLong(0));
			c.close();
		}
		db.close();
	}

	@Test
	public void theTaskListShowsEveryKindAndOpensEachInItsEditor() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		long[] tareas = TestSupport.oneTaskOfEachKind(launcher, casa);
		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		ListView lv = (ListView) perfil.findViewById(R.id.list_task);
		// Rows run reminder, SMS, call, list, twitter, facebook.
		String[] titulos = { "Comprar pan", "Ana", "Luis ", "Lista negra", "Hola", "Hola muro" };
		Class<?>[] editores = { Reminder.class, Sms.class, Call.class, BlackWhitelist.class,
				Twitter.class, TFacebook.class };
		assertEquals(6, lv.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			TextView fila = (TextView) lv.getAdapter().getView(i, null, lv);
			assertEquals(titulos[i], fila.getText().toString());
			// Each row carries an icon at its start.
			assertNotNull(fila.getCompoundDrawables()[0]);
			lv.performItemClick(fila, i, i);
			IntentForResult abierto = shadowOf(perfil).getNextStartedActivityForResult();
			assertEquals(editores[i].getName(), abierto.intent.getComponent().getClassName());
			// The task's id travels under "idperfil" and the profile's id under "_id".
			assertEquals(tareas[i], abierto.intent.getLongExtra("idperfil", -1));
			assertEquals(casa, abierto.intent.getExtras().getLong("_id"));
		}
	}

	@Test
	public void aLongPressThenTheDialogsEntryDeletesTheTask() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		TestSupport.oneTaskOfEachKind(launcher, casa);
		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		ListView lv = (ListView) perfil.findViewById(R.id.list_task);
		View sms = lv.getAdapter().getView(1, null, lv);
		// Position 1 is the SMS task; the first entry of the long-press dialog deletes it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, sms, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// The list shrinks at once and the SMS table holds none for the profile.
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals(0, new com.obdenor.database.SmsDB(perfil).open().fetchAllSms(casa).getCount());
	}

	private CharSequence[] dialogoNuevaTarea(Perfil perfil) {
		perfil.findViewById(R.id.addtask).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
	}

	@Test
	public void callAndListTasksAreOfferedOnlyWhileTheProfileHasNone() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		int[] ofrecidas = { R.string.task_reminder, R.string.task_sms, R.string.task_call,
				R.string.task_blackwhitelist, R.string.task_twitter, R.string.task_facebook };
		Class<?>[] editores = { Reminder.class, Sms.class, Call.class, BlackWhitelist.class,
				Twitter.class, TFacebook.class };
		// The editors are only opened, never saved, so the profile has no task until after the
		// loop.
		for (int i = 0; i < ofrecidas.length; i++) {
			CharSequence[] items = dialogoNuevaTarea(perfil);
			assertEquals(perfil.getString(ofrecidas[i]), items[i].toString());
			// The chosen index opens the matching editor for this profile.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent abierto = shadowOf(perfil).getNextStartedActivityForResult().intent;
			assertEquals(editores[i].getName(), abierto.getComponent().getClassName());
			assertEquals(casa, abierto.getExtras().getLong("_id"));
		}

		// With a call task and a list task present, those two entries leave the dialog and the
		// later ones move up.
		TestSupport.oneTaskOfEachKind(launcher, casa);
		assertArrayEquals(new String[] { perfil.getString(R.string.task_reminder),
				perfil.getString(R.string.task_sms), perfil.getString(R.string.task_twitter),
				perfil.getString(R.string.task_facebook) }, toStrings(dialogoNuevaTarea(perfil)));
	}

	private static String[] toStrings(CharSequence[] items) {
		String[] s = new String[items.length];
		for (int i = 0; i < items.length; i++)
			s[i] = items[i].toString();
		return s;
	}

	@Test
	public void foursquareOpensTheWebView() {
		// Setting the activity up starts the web view activity straight away.
		Foursquare foursquare = Robolectric.buildActivity(Foursquare.class).setup().get();
		Intent abierto = shadowOf(foursquare).getNextStartedActivity();
		assertEquals(ActivityWebView.class.getName(), abierto.getComponent().getClassName());
		ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, abierto).setup().get();
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webview);
		assertEquals("https://foursquare.com/", shadowOf(view).getLastLoadedUrl());
	}
}
