/*
 * Opens the CallEntry screen for a profile's call task. The _id extra selects the row in CallDB,
 * Numbers.extraeNumero reduces its number column to the number to use, and that value is passed on
 * as the number extra.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.obdenor.database.CallDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.task.CallEntry;
import com.obdenor.geotask.utils.Numbers;

public class CallReceiver extends BroadcastReceiver
{
	private PerfilDB perfildb;
	private CallDB calldb;

	@Override
    public void onReceive(Context context, Intent intent)
    {
		
		// A missing _id reads as 0.
		long id = intent.getExtras().getLong("_id");
		Log.v("", "valor id que recogemos en CallReceiver = "+id);
		
		perfildb = new PerfilDB(context);
		perfildb.open();
		
		calldb = new CallDB(context);
		calldb.open();
		
		String nombre = perfildb.getName(id);
		Cursor call = calldb.fetchAllCall(id);
		
		if(call.getCount()>0)
		{
			Log.d(getClass().getSimpleName(), "entering with Name = " + nombre);
			
			String number=call.getString(call.getColumnIndexOrThrow("number"));
			String numerocall=Numbers.extraeNumero(number);
			
			Intent i=new Intent(context,CallEntry.class);
			i.putExtra("number", numerocall);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(i);
		}
		
		// Closed whether or not a row was found.
		call.close();
		perfildb.close();
		calldb.close();
    }
}
