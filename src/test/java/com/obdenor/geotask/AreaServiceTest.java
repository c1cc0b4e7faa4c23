/*
 * Robolectric tests of the proximity service driven from the main screen's menu. Start creates one
 * alert per active profile with an address, entering an area posts a notification, and leaving
 * broadcasts a removal for that profile. Stop clears all alerts and broadcasts a removal without
 * extras. Profile edits or toggles made while the service runs add or drop the matching alert.
 * AlertArea's map is static, so setUp clears it before a fresh launcher is built.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.obdenor.database.PerfilDB;
import com.obdenor.database.ReminderDB;
import com.obdenor.geotask.broadcast.AreaProximityReceiver;
import com.obdenor.geotask.service.AlertArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AreaServiceTest {

	private GeoTask launcher;
	private PerfilDB perfildb;

	@Before
	public void setUp() {
		AlertArea.clearMap();
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		perfildb = new PerfilDB(launcher).open();
	}

	/**
	 * Reads the same "service" flag that the start and stop items write; it is false if never
	 * written.
	 */
	private boolean servicio() {
		return PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("service", false);
	}

	/** What the device does when the phone crosses the place's edge. */
	static void cruza(long perfil, boolean entrando) throws Exception {
		// Sends the alert's own pending intent with the entering flag, as the platform would, then
		// idles the main looper so the receiver runs before the caller asserts.
		Intent i = new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entrando);
		AlertArea.getAlert(perfil).getIntent().send(RuntimeEnvironment.getApplication(), 0, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startAlertsThePlacesEnteringRunsTheTasksAndStopRemovesEveryAlert() throws Exception {
		long casa = perfildb.createPerfil("Casa", "Calle Mayor 1", 40.4168, -3.7038, 150);
		// Empty address and no coordinates, so start must skip this profile.
		long sinLugar = perfildb.createPerfil("Sin lugar", "", null, null, 100);
		new ReminderDB(launcher).open().createReminder(casa, "Comprar pan", "y leche");

		shadowOf(launcher).clickMenuItem(R.id.start);
		assertTrue(servicio());
		assertEquals(1, AlertArea.getMap().size());
		assertNotNull(AlertArea.getAlert(casa));
		assertFalse(AlertArea.getMap().containsKey(sinLugar));

		cruza(casa, true);
		NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> avisos = shadowOf(nm).getAllNotifications();
		assertEquals(1, avisos.size());
		// One reminder gives one notification, whose text is asserted as the profile name followed
		// by (1).
		assertEquals("Casa(1)", shadowOf(avisos.get(0)).getContentText().toString());

		shadowOf(launcher).clickMenuItem(R.id.stop);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(servicio());
		assertTrue(AlertArea.getMap().isEmpty());
		Application app = RuntimeEnvironment.getApplication();
		// The last broadcast sent is the removal; with no extras, it targets every list.
		Intent quitar = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.obdenor.geotask.remove", quitar.getAction());
		assertEquals(null, quitar.getExtras());
	}

	@Test
	public void leavingAPlaceBroadcastsRemoveWithItsId() throws Exception {
		long casa = perfildb.createPerfil("Casa", "Calle Mayor 1", 40.4168, -3.7038, 150);
		shadowOf(launcher).clickMenuItem(R.id.start);
		cruza(casa, false);
		Application app = RuntimeEnvironment.getApplication();
		Intent quitar = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.obdenor.geotask.remove", quitar.getAction());
		// Leaving carries the profile id under "_id", so only that profile's lists are dropped.
		assertEquals(casa, quitar.getLongExtra("_id", 0));
	}

	@Test
	public void anInactiveProfileGetsNoAlertAtStart() {
		long casa = perfildb.createPerfil("Casa", "Calle Mayor 1", 40.4168, -3.7038, 150);
		// The last argument, 0, turns the profile off.
		perfildb.updatePerfil(casa, "Casa", "Calle Mayor 1", 40.4168, -3.7038, 150, 0);
		shadowOf(launcher).clickMenuItem(R.id.start);
		assertTrue(AlertArea.getMap().isEmpty());
	}

	@Test
	public void editingAProfileWhileTheServiceIsOnWithNoAlertYetGivesItOne() {
		// Start runs before the address exists, so the profile gets no alert then; saving it in
		// the editor must add one.
		shadowOf(launcher).clickMenuItem(R.id.start);
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		perfildb.updatePerfil(casa, "Casa", "Calle Mayor 1", 40.4168, -3.7038, 150, 1);

		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		((EditText) perfil.findViewById(R.id.entry)).setText("Hogar");
		shadowOf(perfil).clickMenuItem(R.id.guardar);
		assertEquals(1, AlertArea.getMap().size());
		assertNotNull(AlertArea.getAlert(casa));
	}

	@Test
	public void turningAProfileOffWhileTheServiceIsOnDropsItsAlertAndOnAddsItBack() {
		long casa = perfildb.createPerfil("Casa", "Calle Mayor 1", 40.4168, -3.7038, 150);
		// Rebuilt after the profile is created, because the launcher from setUp listed no rows.
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		shadowOf(launcher).clickMenuItem(R.id.start);
		ToggleButton toggle = (ToggleButton) launcher.getListAdapter()
				.getView(0, null, launcher.getListView()).findViewById(R.id.active);
		// The first click turns the profile off and the second turns it back on.
		toggle.performClick();
		assertNull(AlertArea.getAlert(casa));
		toggle.performClick();
		assertNotNull(AlertArea.getAlert(casa));
	}

	@Test
	public void startPressedTwiceKeepsOneReceiverPerPlace() {
		perfildb.createPerfil("Casa", "Calle Mayor 1", 40.4168, -3.7038, 150);
		shadowOf(launcher).clickMenuItem(R.id.start);
		// The second start removes the first start's alerts before adding them again, so exactly
		// one AreaProximityReceiver stays registered.
		shadowOf(launcher).clickMenuItem(R.id.start);
		long receptores = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof AreaProximityReceiver).count();
		assertEquals(1, receptores);
	}
}
