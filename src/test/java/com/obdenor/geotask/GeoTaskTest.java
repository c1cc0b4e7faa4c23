/*
 * Robolectric tests for the launcher's profile list. Each launcher is built after the database
 * writes it should reflect, because the list is read when the activity is set up. The first test
 * writes profiles through PerfilDB and then checks the rows. The second lowers the stored schema
 * version and expects the next launcher to find the data gone.
 */
package com.obdenor.geotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdenor.database.DBAdapter;
import com.obdenor.database.PerfilDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoTaskTest {

	@Test
	public void launcherShowsEmptyTextThenTheStoredProfilesWithTheirToggles() {
		// With nothing stored yet, the list is empty and the empty-text view shows the no-profiles
		// string.
		GeoTask fresh = Robolectric.buildActivity(GeoTask.class).setup().get();
		TextView empty = (TextView) fresh.findViewById(android.R.id.empty);
		assertEquals(fresh.getString(R.string.no_perfiles), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(0, fresh.getListAdapter().getCount());

		// createPerfil leaves a new profile active, as the checked toggle on the first row shows;
		// updatePerfil's last argument of 0 turns the second one off.
		PerfilDB perfildb = new PerfilDB(fresh).open();
		perfildb.createPerfil("Casa", "", null, null, 100);
		long trabajo = perfildb.createPerfil("Trabajo", "", null, null, 100);
		perfildb.updatePerfil(trabajo, "Trabajo", "", null, null, 100, 0);
		perfildb.close();

		// A second launcher is needed because the first one's adapter was filled before these rows
		// existed.
		GeoTask launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		ListAdapter rows = launcher.getListAdapter();
		assertEquals(2, rows.getCount());
		// Rows come back in creation order, so position 0 is the first profile created.
		View casa = rows.getView(0, null, launcher.getListView());
		View otro = rows.getView(1, null, launcher.getListView());
		assertEquals("Casa", ((TextView) casa.findViewById(R.id.nombreperfil)).getText().toString());
		assertTrue(((ToggleButton) casa.findViewById(R.id.active)).isChecked());
		assertEquals("Trabajo", ((TextView) otro.findViewById(R.id.nombreperfil)).getText().toString());
		assertFalse(((ToggleButton) otro.findViewById(R.id.active)).isChecked());
		// Once there are rows, the empty-text view is hidden with GONE, not INVISIBLE.
		assertEquals(View.GONE, launcher.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void aDatabaseOfAnOlderVersionIsRebuiltWhenTheLauncherStarts() {
		GeoTask fresh = Robolectric.buildActivity(GeoTask.class).setup().get();
		new PerfilDB(fresh).open().createPerfil("Casa", "", null, null, 100);
		// The file is opened under the helper's own name so that only the stored version changes
		// and the rows stay as written.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(fresh.getDatabasePath(DBAdapter.DATABASE_NAME).getPath(), null, 0);
		// One below DATABASE_VERSION makes the next open treat the file as older, and the expected
		// count of 0 shows that the stored profile does not survive.
		db.setVersion(DBAdapter.DATABASE_VERSION - 1);
		db.close();

		GeoTask launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		assertEquals(0, launcher.getListAdapter().getCount());
	}
}
