/*
 * Main screen that lists the stored profiles and drives the proximity service. onCreate opens
 * DBAdapter before PerfilDB and gives AlertArea the application context and LocationManager that
 * its static calls need. It then fills the list from PerfilDB through PerfilListAdapter. The
 * options menu opens the profile and accounts screens, or starts and stops the service. Start
 * writes the "service" preference and rebuilds one alert per active profile with an address; stop
 * removes every alert and broadcasts the list removal. Both databases stay open for the activity's
 * life and are closed in onDestroy.
 */
package com.obdenor.geotask;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.obdenor.database.DBAdapter;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.service.AlertArea;
import com.obdenor.geotask.utils.PerfilListAdapter;

/**
 * Pantalla principal: la lista de perfiles, y el menu para crear perfiles, ver las cuentas y
 * arrancar o parar el servicio de areas.
 */
public class GeoTask extends ListActivity {

	/**
	 * Request code for the profile editor; onActivityResult ignores both the code and the result,
	 * and refreshes the list after any return.
	 */
	private static final int ACTIVITY_CREATE = 0;
	/**
	 * Menu.FIRST is the only id the context menu adds, so onContextItemSelected tests just this
	 * value.
	 */
	private static final int DELETE_ID = Menu.FIRST;
	private DBAdapter dbadapter;
	private PerfilDB perfildb;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		((TextView) findViewById(android.R.id.empty)).setText(R.string.no_perfiles);

		// DBAdapter crea las tablas, asi que se abre antes que las demas
		dbadapter = new DBAdapter(this);
		dbadapter.open();
		perfildb = new PerfilDB(this);
		perfildb.open();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// AlertArea keeps these statically, and they are set here before any menu item can reach
		// addProximityAlert or removeAllProximityAlert; the application context lives as long as
		// the process, unlike this activity.
		AlertArea.setContext(getApplicationContext());
		AlertArea.setLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));

		fillData();
		registerForContextMenu(getListView());
	}

	/**
	 * Each call runs a new query and builds a new adapter, so it serves both the first load and
	 * every refresh after a create, edit or delete; startManagingCursor ties the cursor to the
	 * activity's lifecycle.
	 */
	private void fillData() {
		Cursor perfiles = perfildb.fetchAllPerfil();
		startManagingCursor(perfiles);
		// PerfilListAdapter lee el estado de cada fila desde la posicion actual del cursor
		perfiles.moveToFirst();
		setListAdapter(new PerfilListAdapter(this, perfiles, perfildb));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.insert:
			startActivityForResult(new Intent(this, Perfil.class), ACTIVITY_CREATE);
			return true;
		case R.id.accounts:
			startActivity(new Intent(this, Accounts.class));
			return true;
		case R.id.start:
			Toast.makeText(this, R.string.iniciando, Toast.LENGTH_SHORT).show();
			// commit writes synchronously, so the flag is stored before the alerts are built.
			preferences.edit().putBoolean("service", true).commit();
			// Las alertas del arranque anterior se quitan antes de volver a crearlas
			AlertArea.removeAllProximityAlert(getApplicationContext());
			iniciaAlertas();
			return true;
		case R.id.stop:
			Toast.makeText(this, R.string.deshabilitando, Toast.LENGTH_SHORT).show();
			// Alerts go first, then the flag, then the broadcast that empties the active call
			// lists.
			AlertArea.removeAllProximityAlert(getApplicationContext());
			preferences.edit().putBoolean("service", false).commit();
			// Sin extras, RemoveBWlistReceiver vacia todas las listas
			sendBroadcast(new Intent("com.obdenor.geotask.remove"));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Una alerta de proximidad por cada perfil activo que tiene direccion.
	 */
	private void iniciaAlertas() {
		// A separate, unmanaged cursor over all profiles, closed at the end. A row gets an alert
		// only if its active column is 1 and its address is non-null and non-empty, so a profile
		// saved with address "" and no coordinates is skipped.
		Cursor areas = perfildb.fetchAllPerfil();
		while (areas.moveToNext()) {
			String direccion = areas.getString(areas.getColumnIndexOrThrow(PerfilDB.KEY_DIR));
			if (areas.getInt(areas.getColumnIndexOrThrow(PerfilDB.KEY_ACT)) == 1
					&& direccion != null && !direccion.equals("")) {
				// The profile row id is the alert's key, passed with the row's latitude, longitude
				// and radius.
				AlertArea.addProximityAlert(areas.getLong(areas.getColumnIndexOrThrow(PerfilDB.KEY_ROWID)),
						areas.getDouble(areas.getColumnIndexOrThrow(PerfilDB.KEY_LAT)),
						areas.getDouble(areas.getColumnIndexOrThrow(PerfilDB.KEY_LONG)),
						areas.getInt(areas.getColumnIndexOrThrow(PerfilDB.KEY_RADIO)));
			}
		}
		areas.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		fillData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == DELETE_ID) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			// Deletes the profile whose id the adapter reports for the pressed row, then requeries
			// so the row disappears.
			perfildb.deletePerfil(info.id);
			fillData();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each helper opened in onCreate is closed here, after the superclass has run.
		perfildb.close();
		dbadapter.close();
	}
}
