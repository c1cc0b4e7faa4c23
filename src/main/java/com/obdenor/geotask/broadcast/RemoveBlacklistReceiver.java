/*
 * Works like a removal of one profile's entries, but only from the black map of
 * IncomingNumberList. An intent with extras drops that profile id's blacklist, and one without
 * extras clears the whole black map. The white map is never touched.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.utils.IncomingNumberList;

public class RemoveBlacklistReceiver extends BroadcastReceiver {	

	private PerfilDB perfildb;
	
	@Override
    public void onReceive(Context context, Intent intent)
	{
		  Bundle bundle = intent.getExtras();
		  if(bundle!=null){
	        // A missing "_id" falls back to 0.
	        long valorID = intent.getExtras().getLong("_id",0);
	        Log.i("", "valor id que recogemos = "+valorID);
	        

	    	perfildb = new PerfilDB(context);
	    	perfildb.open();
	    	
	    	String nombre = perfildb.getName(valorID);      //Obtenemos el nombre

	    	Log.i("", "Procedemos a eliminar la blacklist referente al perfil "+nombre);
	    	
	    	IncomingNumberList.removeIdBMap(valorID);  
	    	
	    	perfildb.close();  
		  }
		  else{
			Log.i("", "Procedemos a eliminar la blacklist entera");  
			// Whitelist entries stay, so a whitelist can still be checked afterwards.
			IncomingNumberList.clearBMap();  
		  }
	    	
	  
	}
}
