/*
 * Removes incoming-number lists held in IncomingNumberList. If the intent has extras, only the
 * entries for that profile id are dropped from both the black and the white map. If it has none,
 * both maps are cleared completely. The profile name is read from the database only for logging.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.utils.IncomingNumberList;

public class RemoveBWlistReceiver extends BroadcastReceiver {	

	private PerfilDB perfildb;
	
	@Override
    public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if(bundle!=null)
		{
	        // If the bundle has no "_id", the default 0 is used as the profile id.
	        long valorID = intent.getExtras().getLong("_id",0);
	        Log.v("", "valor id que recogemos en RemoveBWlistReceiver= "+valorID);
        
			perfildb = new PerfilDB(context);
	    	perfildb.open();
	    	
	    	String nombre = perfildb.getName(valorID);      //Obtenemos el nombre

	    	Log.v("", "Procedemos a eliminar la blacklist referente al perfil "+nombre);
	    	
	    	IncomingNumberList.removeIdBMap(valorID);
	    	IncomingNumberList.removeIdWMap(valorID);
	    	
	    	perfildb.close();  
		}
		else
		{
			
			// No extras means every profile's lists go, not just one.
			Log.v("", "Procedemos a eliminar la blacklist entera");
	    	
    	    IncomingNumberList.clearBMap();
    	    IncomingNumberList.clearWMap();
		}
	    	
	  
	}
}
