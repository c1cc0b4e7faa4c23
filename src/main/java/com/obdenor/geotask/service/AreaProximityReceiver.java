/*
 * Receives a proximity-alert broadcast, reads the alert id from its extras, and on entering the
 * area re-broadcasts that id under the action "com.obdenor.geotask.tasks". Exit events are only
 * logged.
 */
package com.obdenor.geotask.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class AreaProximityReceiver extends BroadcastReceiver {


		public void onReceive(Context context, Intent intent) 
    	{
			String key = LocationManager.KEY_PROXIMITY_ENTERING;
		   	
			// LocationManager sets this extra true on entering the area and false on leaving; a
			// missing extra counts as leaving.
			Boolean entering = intent.getBooleanExtra(key, false);
	    	Bundle arg = intent.getExtras();
	    	// The id is the "_id" extra put into the Intent when the alert was created.
	    	long id = arg.getLong("_id");
	    	Log.i("", "valor id que recogemos = "+id);
	    	if (entering)
	    	{
	    		Log.d(getClass().getSimpleName(), "entering");
	    		Intent broadcastIntent = new Intent();
	         	broadcastIntent.putExtra("_id", id);
	         	broadcastIntent.setAction("com.obdenor.geotask.tasks");
	         	context.sendBroadcast(broadcastIntent);
	
	    	}
	 
	   		else
	    	{
	        	Log.d(getClass().getSimpleName(), "exiting");
	    	}
	 
	    }

}
