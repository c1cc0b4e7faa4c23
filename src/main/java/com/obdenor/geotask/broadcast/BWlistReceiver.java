/*
 * Loads a profile's number list into IncomingNumberList when a broadcast carries the profile's
 * _id. One row from BWlistDB is read, and its type column decides whether its numbers go to the
 * white map or the black map. The number string is split by Numbers.extraeNumerosComp and stored
 * under the profile id.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.obdenor.database.BWlistDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.R;
import com.obdenor.geotask.utils.IncomingNumberList;
import com.obdenor.geotask.utils.Numbers;

public class BWlistReceiver extends BroadcastReceiver {

	private PerfilDB perfildb;
	private BWlistDB bwlistdb;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		// A missing _id defaults to 0.
		long id = intent.getExtras().getLong("_id",0);
		Log.v("", "valor id que recogemos en BWlistReceiver = "+id);
		
		perfildb = new PerfilDB(context);
		perfildb.open();
		
		bwlistdb = new BWlistDB(context);
		bwlistdb.open();
		
		String nombre = perfildb.getName(id);
		Cursor bwlist = bwlistdb.fetchAllBWlist(id);
		
		// Only one row is read; an empty result adds nothing and just closes the cursor and
		// stores.
		if(bwlist.getCount()>0)
		{
			Log.d(getClass().getSimpleName(), "entering with Name = " + nombre);
			
			String type = bwlist.getString(bwlist.getColumnIndexOrThrow("type"));
        	String numbers = bwlist.getString(bwlist.getColumnIndexOrThrow("number"));
        	
        	// Any type other than the whitelist string resource goes to the black map.
        	if(type.equals(context.getString(R.string.task_whitelist)))
        		IncomingNumberList.appendWMap(id,Numbers.extraeNumerosComp(numbers));
        	else
        		IncomingNumberList.appendBMap(id,Numbers.extraeNumerosComp(numbers));
		}
		bwlist.close();
		perfildb.close();
		bwlistdb.close();

	}

}
