/*
 * Registers and removes proximity alerts through static shared state. setContext and
 * setLocationManager must be called before any add or remove, since every such method uses those
 * static fields. addProximityAlert creates a per-id broadcast action, hands the PendingIntent to
 * the LocationManager, registers a receiver for that action and records both in the static map
 * keyed by id. removeProximityAlert and removeAllProximityAlert undo this: they unregister the
 * receiver, cancel the location alert and drop the map entry.
 */
package com.obdenor.geotask.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.util.Log;

import com.obdenor.geotask.broadcast.AreaProximityReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AlertArea {
	
	/**
	 * Base action string; the alert id is appended to give each alert its own action.
	 */
	private static final String PROX_ALERT_INTENT = "com.obdenor.geotask.ProximityAlert" ;
	private static LocationManager locationManager;
	private static Context context;
	/**
	 * Static registry of live alerts by id, shared by every caller in the process.
	 */
	private static HashMap <Long, Alert> alertas = new HashMap<Long, Alert>();
	
	/**
	 * Adding an id that is already present replaces the stored entry.
	 */
	public static void appendMap(long id,Alert alerta){
		alertas.put(id, alerta);
	}
	
	public static void removeIdMap(long id )
	{
		if(alertas.containsKey(id))
			alertas.remove(id);
	}
	/**
	 * Returns the map's live values view, so later map changes show through it.
	 */
	public static Collection<Alert> getCollection(){
		return alertas.values();
	}
	public static HashMap<Long, Alert> getMap(){
		return alertas;
	}
	
	public static void clearMap(){
		alertas.clear();
	}
	
	public static Alert getAlert(long id){
		return alertas.get(id);
	}
	

	
	
	
	public static LocationManager getLocationManager() {
		return locationManager;
	}

	public static void setLocationManager(LocationManager locationManager) {
		AlertArea.locationManager = locationManager;
	}



	public static Context getContext() {
		return context;
	}



	public static void setContext(Context context) {
		AlertArea.context = context;
	}



	public static void addProximityAlert(long id,double latitud,double longitud,int radio)
    {
		// Appending the id makes each alert's Intent differ by action, so
		// PendingIntent.getBroadcast with request code 0 yields a distinct PendingIntent per id
		// instead of reusing one (for example ids 3 and 4 give actions ending in 3 and 4).
		Intent intent = new Intent(PROX_ALERT_INTENT+id);
		intent.putExtra("_id", id);
		PendingIntent proximityIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// An expiration of -1 keeps the alert active until it is removed explicitly.
		locationManager.addProximityAlert(latitud, longitud, radio, -1, proximityIntent);
		IntentFilter filter = new IntentFilter(PROX_ALERT_INTENT+id);
		BroadcastReceiver receiver = new AreaProximityReceiver();
		Alert alerta = new Alert(proximityIntent,receiver);
		appendMap(id,alerta);
		// The receiver is registered with a filter for exactly this alert's action, so it only
		// hears broadcasts for this id.
		context.registerReceiver(receiver, filter);
	 }
	

	 /**
	  * The caller supplies both the id and its Alert; the Alert's receiver must still be
	  * registered, or unregisterReceiver throws.
	  */
	 public static void removeProximityAlert(Long id,Alert alerta)
	 {
		 PendingIntent intent = alerta.getIntent();
		 BroadcastReceiver receiver = alerta.getBroadcast();
		 context.unregisterReceiver(receiver);
		 locationManager.removeProximityAlert(intent);
		 removeIdMap(id);
	 }
	 
	 /**
	  * Uses the context passed in to unregister receivers rather than the static field, so it must
	  * be the one they were registered with.
	  */
	 public static void removeAllProximityAlert(Context context){
		 ArrayList<Intent> aux = new ArrayList<Intent>();
		 Collection<Alert> alertas = AlertArea.getCollection();
		 Log.i("", "Tamaño = "+ alertas.size());
		 for(Alert alerta: alertas)
		 {
			 PendingIntent intent = alerta.getIntent();
			 BroadcastReceiver receiver = alerta.getBroadcast();
			 context.unregisterReceiver(receiver);
			 locationManager.removeProximityAlert(intent);
		 }
		 // The map is cleared only after the loop, since removing entries while iterating its
		 // values view would break the iteration.
		 clearMap();
		 
		 
	 }
	

}
