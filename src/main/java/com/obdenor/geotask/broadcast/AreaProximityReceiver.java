/*
 * Turns a proximity alert for a profile into one of two app broadcasts: entering the area sends
 * action com.obdenor.geotask.tasks and leaving sends com.obdenor.geotask.remove, each carrying the
 * profile's _id. The profile name from PerfilDB is used only for logging.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.obdenor.database.PerfilDB;

public class AreaProximityReceiver extends BroadcastReceiver
{
	private PerfilDB perfildb;
	
	@Override
    public void onReceive(Context context, Intent intent)
    {
		// LocationManager sets this boolean on proximity alerts; a missing extra counts as
		// leaving, so the remove broadcast is sent.
		String key = LocationManager.KEY_PROXIMITY_ENTERING;
		
		Boolean entering = intent.getBooleanExtra(key, false);
		// A missing _id reads as 0.
		long id = intent.getExtras().getLong("_id");
		
		perfildb = new PerfilDB(context);
		perfildb.open();
		String nombre = perfildb.getName(id);
		
		Log.d(getClass().getSimpleName(), "Probamos suerte con Name = " + nombre);
		
        Log.v("", "Se activa una alerta de proximidad para el perfil = "+id);

        // Se construye un nuevo Intent
        if (entering) {
            Log.d(getClass().getSimpleName(), "entering");
            Intent i = new Intent();
            i.putExtra("_id", id);
            i.setAction("com.obdenor.geotask.tasks");
            context.sendBroadcast(i);
        }
        else {
            Log.d(getClass().getSimpleName(), "exiting");
            Intent i = new Intent();
            i.putExtra("_id", id);
            i.setAction("com.obdenor.geotask.remove");
            context.sendBroadcast(i);
        }
        // Closed only after the broadcast is sent, on both branches.
        perfildb.close();
    }
}
