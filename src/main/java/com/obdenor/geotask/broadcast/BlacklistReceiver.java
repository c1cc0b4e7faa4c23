/*
 * Adds a profile's blacklist to IncomingNumberList's black map when a broadcast carries the
 * profile's _id. It reads from BlackWhitelistDB, and the numbers always go to the black map.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.obdenor.database.BlackWhitelistDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.utils.IncomingNumberList;
import com.obdenor.geotask.utils.Numbers;

public class BlacklistReceiver extends BroadcastReceiver 
{

    private PerfilDB perfildb;
    private BlackWhitelistDB blackwhitelistdb;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	
    	// A missing _id defaults to 0.
    	long id = intent.getExtras().getLong("_id",0);
		Log.i("", "valor id que recogemos = "+id);
		
		perfildb = new PerfilDB(context);
		perfildb.open();
		
		blackwhitelistdb = new BlackWhitelistDB(context);
		blackwhitelistdb.open();
		
		String nombre = perfildb.getName(id);
		Cursor blacklist = blackwhitelistdb.fetchAllBlacklist(id);
		
		if(blacklist.getCount()>0)
		{
			Log.d(getClass().getSimpleName(), "entering with Name = " + nombre);
        	// The numbers come from column index 2 of the row, so this depends on the column order
        	// of fetchAllBlacklist's query.
        	String numbers = blacklist.getString(2);
        		
        	IncomingNumberList.appendBMap(id,Numbers.extraeNumerosComp(numbers));
		}
		
		// Closed whether or not a row was found.
		blacklist.close();
		perfildb.close();
		blackwhitelistdb.close();
    }
}
