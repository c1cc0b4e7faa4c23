/*
 * Robolectric tests for choosing a profile's place on the map. A profile screen starts Map for a
 * result, and Map centres on either a simulated fix or the stored place. It names the place
 * through the shadow geocoder, and its first overlay draws the circle and marker. When Map saves,
 * the result is handed back by hand to the profile, which stores address, coordinates and radius.
 * AreaCobertura holds the radius, address and point in static state shared by every Map, as
 * AnsweringGeocoder.line holds the geocoder's answer, so setUp resets both before each test.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.utils.AreaCobertura;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.AnsweringGeocoder.class)
public class MapTest {

	/** The host's geocoder, answering with the address that a test sets, or with none. */
	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		/**
		 * Static so a test can change the answer before the activity asks; null makes every lookup
		 * return an empty list.
		 */
		static String line;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The address is built even when line is null but is returned only when line is
			// non-null.
			Address a = new Address(Locale.getDefault());
			a.setAddressLine(0, line);
			return line == null ? Collections.<Address>emptyList() : Collections.singletonList(a);
		}
	}

	/** Records where the circle and the marker are drawn. */
	static class Lienzo extends Canvas {
		/**
		 * Plain fields, read directly by the assertions after one draw call.
		 */
		float cx, cy, radius, markerX, markerY;

		@Override
		public void drawCircle(float x, float y, float r, Paint paint) {
			cx = x;
			cy = y;
			radius = r;
		}

		@Override
		public void translate(float dx, float dy) {
			// The offsets are taken as the marker's position, so this relies on the overlay
			// translating once, to the marker point; a later translate would overwrite them.
			markerX = dx;
			markerY = dy;
		}
	}

	private GeoTask launcher;
	private PerfilDB perfildb;

	@Before
	public void setUp() {
		// The launcher serves as the context that opens the database and profile screens.
		launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		perfildb = new PerfilDB(launcher).open();
		// The radius and address live in shared static state, so each test starts from 100 and a
		// known address whatever the last test left there.
		AreaCobertura.setRadius(100);
		AnsweringGeocoder.line = "Calle Mayor 1";
	}

	private static Location fix(double lat, double lng) {
		// A GPS fix at the given degrees, stamped with the current time and 5 m accuracy.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.map);
	}

	private static MapOverlay overlay(Activity map) {
		// The circle overlay is assumed to be the first one on the map.
		return (MapOverlay) mapView(map).getOverlays().get(0);
	}

	@Test
	public void choosingAPlaceOnTheMapStoresItInTheProfile() {
		long casa = perfildb.createPerfil("Casa", "", null, null, 100);
		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		// A profile with no place shows the add-location control, and it opens Map for a result.
		perfil.findViewById(R.id.addlocation).performClick();
		IntentForResult pedido = shadowOf(perfil).getNextStartedActivityForResult();
		assertEquals(Map.class.getName(), pedido.intent.getComponent().getClassName());

		Map map = Robolectric.buildActivity(Map.class, pedido.intent).setup().get();
		LocationManager lm = (LocationManager) map.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(40.4168, -3.7038));
		// The simulated fix is delivered through the main looper, so idling it runs the listener
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		MapView mv = mapView(map);
		// Degrees times one million: 40.4168 becomes 40416800 and -3.7038 becomes -3703800.
		assertEquals(40416800, mv.getMapCenter().getLatitudeE6());
		assertEquals(-3703800, mv.getMapCenter().getLongitudeE6());
		assertEquals("Calle Mayor 1", AreaCobertura.getDireccion());
		Lienzo lienzo = new Lienzo();
		overlay(map).draw(lienzo, mv, false);
		// The centre's pixel position is the reference for both the circle and the marker.
		Point centro = mv.getProjection().toPixels(mv.getMapCenter(), null);
		assertEquals(centro.x, lienzo.cx, 0.5);
		assertEquals(centro.y, lienzo.cy, 0.5);
		// The circle's pixel radius must match the 100 m radius converted at the fix's latitude.
		assertEquals(AreaCobertura.metersToRadius(40.4168, mv), lienzo.radius, 0.5);
		assertEquals(centro.x, lienzo.markerX, 0.5);
		assertEquals(centro.y, lienzo.markerY, 0.5);

		shadowOf(map).clickMenuItem(R.id.guardar);
		// Activities built separately do not pass results to each other, so Map's result code and
		// data are handed to the profile by hand.
		shadowOf(perfil).receiveResult(pedido.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		TextView dir = (TextView) perfil.findViewById(R.id.dir);
		assertEquals(View.VISIBLE, dir.getVisibility());
		assertEquals("Calle Mayor 1", dir.getText().toString());
		Cursor c = perfildb.fetchPerfil(casa);
		assertEquals("Calle Mayor 1", c.getString(c.getColumnIndexOrThrow(PerfilDB.KEY_DIR)));
		assertEquals(40.4168, c.getDouble(c.getColumnIndexOrThrow(PerfilDB.KEY_LAT)), 1e-6);
		assertEquals(-3.7038, c.getDouble(c.getColumnIndexOrThrow(PerfilDB.KEY_LONG)), 1e-6);
		// The radius saved with the place is the 100 set in setUp.
		assertEquals(100, c.getInt(c.getColumnIndexOrThrow(PerfilDB.KEY_RADIO)));
	}

	private Map abreMapaCon(long perfilId) {
		Perfil perfil = TestSupport.abrePerfil(launcher, perfilId);
		// A profile that already has a place shows the address view, and clicking it reopens the
		// map there.
		perfil.findViewById(R.id.dir).performClick();
		Intent i = shadowOf(perfil).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Map.class, i).setup().get();
	}

	@Test
	public void eachProfilesMapStartsAtItsOwnRadiusAndADroppedPlaceAtTheMinimum() {
		long casa = perfildb.createPerfil("Casa", "Plaza Mayor", 41.0, 2.0, 100);
		long trabajo = perfildb.createPerfil("Trabajo", "Gran Via 1", 40.42, -3.70, 158);
		// The second profile's map is opened first, so the first profile's map must bring the
		// radius back from 158 to 100; a leftover radius would be saved as 158.
		for (long id : new long[] { trabajo, casa }) {
			Perfil perfil = TestSupport.abrePerfil(launcher, id);
			perfil.findViewById(R.id.dir).performClick();
			IntentForResult pedido = shadowOf(perfil).getNextStartedActivityForResult();
			Map map = Robolectric.buildActivity(Map.class, pedido.intent).setup().get();
			shadowOf(map).clickMenuItem(R.id.guardar);
			shadowOf(perfil).receiveResult(pedido.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		}
		// Both fetches read the same table, so one column index serves both cursors.
		int radio = perfildb.fetchPerfil(casa).getColumnIndexOrThrow(PerfilDB.KEY_RADIO);
		assertEquals(158, perfildb.fetchPerfil(trabajo).getInt(radio));
		assertEquals(100, perfildb.fetchPerfil(casa).getInt(radio));

		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		// The first context item drops the profile's place, so the add-location control is shown
		// again.
		perfil.onContextItemSelected(new RoboMenuItem(Menu.FIRST));
		perfil.findViewById(R.id.addlocation).performClick();
		Robolectric.buildActivity(Map.class, shadowOf(perfil).getNextStartedActivityForResult().intent).setup();
		// A map opened with no stored place starts at the minimum radius.
		assertEquals(AreaCobertura.getMin_radius(), AreaCobertura.getRadius(), 0);
	}

	@Test
	public void aStoredPlaceIsShownAndNoGuardarKeepsIt() {
		long casa = perfildb.createPerfil("Casa", "Plaza Mayor", 41.0, 2.0, 100);
		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		perfil.findViewById(R.id.dir).performClick();
		IntentForResult pedido = shadowOf(perfil).getNextStartedActivityForResult();
		Map map = Robolectric.buildActivity(Map.class, pedido.intent).setup().get();
		// The stored 41.0 and 2.0 degrees become 41000000 and 2000000 in the map's units.
		assertEquals(41000000, mapView(map).getMapCenter().getLatitudeE6());
		assertEquals(2000000, mapView(map).getMapCenter().getLongitudeE6());

		shadowOf(map).clickMenuItem(R.id.noguardar);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
		// A cancelled result carries no data, and the profile keeps the address it showed.
		shadowOf(perfil).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Plaza Mayor", ((TextView) perfil.findViewById(R.id.dir)).getText().toString());
	}

	/** The location item asks for the phone's position, which then arrives at lat. */
	private static void ubica(Map map, double lat) {
		// The location menu item has to come before the fix so that Map is listening when the fix
		// arrives.
		shadowOf(map).clickMenuItem(R.id.ubicacion);
		LocationManager lm = (LocationManager) map.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Only the latitude varies; the longitude is fixed.
		shadowOf(lm).simulateLocation(fix(lat, -3.7038));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLocationItemStillLooksUpAfterAResumeAndWithNoProviderAsksToEnableOne() {
		Perfil perfil = TestSupport.abrePerfil(launcher, perfildb.createPerfil("Casa", "Plaza Mayor", 41.0, 2.0, 100));
		perfil.findViewById(R.id.dir).performClick();
		ActivityController<Map> guardado = Robolectric.buildActivity(Map.class,
				shadowOf(perfil).getNextStartedActivityForResult().intent).setup();
		// A pause and resume must not stop the location item from working.
		guardado.pause().resume();
		ubica(guardado.get(), 40.4168);
		assertEquals(40416800, mapView(guardado.get()).getMapCenter().getLatitudeE6());

		// From here on the geocoder finds no address for any point.
		AnsweringGeocoder.line = null;
		perfil = TestSupport.abrePerfil(launcher, perfildb.createPerfil("Trabajo", "", null, null, 100));
		perfil.findViewById(R.id.addlocation).performClick();
		ActivityController<Map> actual = Robolectric.buildActivity(Map.class,
				shadowOf(perfil).getNextStartedActivityForResult().intent).setup();
		LocationManager lm = (LocationManager) actual.get().getSystemService(android.content.Context.LOCATION_SERVICE);
		// This fix arrives before the pause, and the later request must still replace it: the
		// centre ends at 40500000, not 41000000.
		shadowOf(lm).simulateLocation(fix(41.0, 2.0));
		actual.pause().resume();
		ubica(actual.get(), 40.5);
		assertEquals(40500000, mapView(actual.get()).getMapCenter().getLatitudeE6());

		actual.pause();
		// Providers are disabled while paused, so the check runs on resume.
		for (String proveedor : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(proveedor, false);
		actual.resume();
		// With no provider enabled, resuming shows the deshabilitar prompt.
		assertEquals(actual.get().getString(R.string.deshabilitar), TestSupport.dialogo());
	}

	private static boolean toca(MapOverlay o, MapView mv, int action, float x, float y) {
		// Down time, event time and meta state are all 0; the return value tells whether the
		// overlay took the event.
		return o.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0), mv);
	}

	@Test
	public void dragsFromTheCentreMoveThePointAndFromTheRimResizeItAboveTheFloor() {
		// At 0.001 degrees, almost on the equator, one metre covers nearly the same number of
		// pixels as at latitude 0.
		Map map = abreMapaCon(perfildb.createPerfil("Casa", "Plaza Mayor", 0.001, 0.0, 100));
		MapView mv = mapView(map);
		MapOverlay o = overlay(map);
		Point c = mv.getProjection().toPixels(mv.getMapCenter(), null);
		// The rim's distance from the centre, in pixels, for the current radius.
		int rim = AreaCobertura.getPradius();

		// between the centre zone and the rim: nothing moves
		assertFalse(toca(o, mv, MotionEvent.ACTION_DOWN, c.x + 60, c.y));
		// A press 60 px from the centre is outside the drag zone and away from the rim, so the
		// move is not taken and the radius stays at 100.
		assertFalse(toca(o, mv, MotionEvent.ACTION_MOVE, c.x + 100, c.y));
		assertEquals(100, AreaCobertura.getRadius(), 0);

		// on the rim, outwards by half: the radius grows by half, in metres
		toca(o, mv, MotionEvent.ACTION_DOWN, c.x + rim + 14, c.y);
		// A press 14 px beyond the rim still counts as on it; dragging to 1.5 times the rim gives
		// 150 m, and the 2 m tolerance covers pixel rounding.
		assertTrue(toca(o, mv, MotionEvent.ACTION_MOVE, c.x + rim * 3 / 2, c.y));
		assertEquals(150, AreaCobertura.getRadius(), 2);
		toca(o, mv, MotionEvent.ACTION_UP, c.x + rim * 3 / 2, c.y);

		// on the rim, inwards below the floor: the radius stays
		rim = AreaCobertura.getPradius();
		toca(o, mv, MotionEvent.ACTION_DOWN, c.x, c.y - rim + 14);
		// A third of the rim would mean about 50 m; the move is still taken, but the radius stays
		// at 150.
		assertTrue(toca(o, mv, MotionEvent.ACTION_MOVE, c.x, c.y - rim / 3));
		assertEquals(150, AreaCobertura.getRadius(), 2);
		toca(o, mv, MotionEvent.ACTION_UP, c.x, c.y);

		// within 50 px of the centre: the point follows the drag
		toca(o, mv, MotionEvent.ACTION_DOWN, c.x + 50, c.y);
		assertTrue(toca(o, mv, MotionEvent.ACTION_MOVE, c.x + 200, c.y + 100));
		// The point lands exactly under the finger, not offset by the 50 px where the press began.
		GeoPoint movido = mv.getProjection().fromPixels(c.x + 200, c.y + 100);
		assertEquals(movido.getLatitudeE6(), AreaCobertura.getGeopoint().getLatitudeE6());
		assertEquals(movido.getLongitudeE6(), AreaCobertura.getGeopoint().getLongitudeE6());
	}

	@Test
	public void metersToRadiusGrowsWithLatitude() {
		Map map = abreMapaCon(perfildb.createPerfil("Casa", "Plaza Mayor", 0.0, 0.0, 100));
		MapView mv = mapView(map);
		// zoom 19: 256 * 2^19 pixels around the equator's 40075 km
		assertEquals(334, AreaCobertura.metersToRadius(0, mv));
		assertEquals(669, AreaCobertura.metersToRadius(60, mv), 1);
	}

	/** The options menu as the activity prepares it. */
	private static Menu menu(Map map) {
		Menu menu = new RoboMenu(map);
		// Create and then prepare, in the framework's order, so the checked state that prepare
		// sets is present.
		map.onCreateOptionsMenu(menu);
		map.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void theViewItemsSwitchTheViewAndTheMenuRemembersIt() {
		Map map = abreMapaCon(perfildb.createPerfil("Casa", "Plaza Mayor", 0.0, 0.0, 100));
		Menu menu = menu(map);
		// With no stored choice, the map view is the one checked.
		assertTrue(menu.findItem(R.id.mapa).isChecked());
		map.onOptionsItemSelected(menu.findItem(R.id.satelite));
		// The choice is kept in the default shared preferences under "view", so it outlives this
		// activity.
		assertEquals("SAT", PreferenceManager.getDefaultSharedPreferences(map).getString("view", null));

		Map otro = abreMapaCon(perfildb.createPerfil("Otro", "Plaza Mayor", 0.0, 0.0, 100));
		Menu siguiente = menu(otro);
		// A second Map reads that stored choice when its menu is prepared.
		assertTrue(siguiente.findItem(R.id.satelite).isChecked());
		otro.onOptionsItemSelected(siguiente.findItem(R.id.mapa));
		// The preferences are shared by the whole app, so reading them through the first Map shows
		// the second one's write.
		assertEquals("MAP", PreferenceManager.getDefaultSharedPreferences(map).getString("view", null));
	}

	@Test
	public void theAddressContextMenuDropsThePlaceAtTheNextSave() {
		long casa = perfildb.createPerfil("Casa", "Plaza Mayor", 41.0, 2.0, 100);
		Perfil perfil = TestSupport.abrePerfil(launcher, casa);
		perfil.onContextItemSelected(new RoboMenuItem(Menu.FIRST));
		// Dropping the place only changes the screen: the address view is hidden and the
		// add-location control is shown.
		assertEquals(View.GONE, perfil.findViewById(R.id.dir).getVisibility());
		assertEquals(View.VISIBLE, perfil.findViewById(R.id.addlocation).getVisibility());
		Cursor c = perfildb.fetchPerfil(casa);
		// Until the profile is saved, the database still holds the old address.
		assertEquals("Plaza Mayor", c.getString(c.getColumnIndexOrThrow(PerfilDB.KEY_DIR)));

		shadowOf(perfil).clickMenuItem(R.id.guardar);
		c = perfildb.fetchPerfil(casa);
		// Saving writes an empty address and a null latitude; getString returns null for a null
		// column.
		assertEquals("", c.getString(c.getColumnIndexOrThrow(PerfilDB.KEY_DIR)));
		assertNull(c.getString(c.getColumnIndexOrThrow(PerfilDB.KEY_LAT)));
	}
}
