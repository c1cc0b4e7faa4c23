/*
 * Ends an incoming call when its number is in any blacklist held by IncomingNumberList. All lists
 * are merged into one, each entry is compared with the incoming_number extra, and
 * TelecomManager.endCall rejects the call on a match. When the collection is null, nothing is
 * compared.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.util.Log;

import com.obdenor.geotask.utils.IncomingNumberList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Black extends BroadcastReceiver {

	private Collection<List<String>> lists_numbers;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v("", "Receving....");
		
		// Null means no black map is available; an empty collection still runs the loop but
		// matches nothing.
		lists_numbers=IncomingNumberList.getBCollection();
		
		ArrayList<String> blockedNumbers= new ArrayList<String>();
		
		if(lists_numbers!=null)
		{
			Log.i("","Tamaño = "+lists_numbers.size());
			
			for (List<String> list_numbers: lists_numbers)
			{
				blockedNumbers.addAll(list_numbers);
			}
			
			String incommingNumber = intent.getExtras().getString("incoming_number");
			
			try {
				// PRUEBA DE PASO DE CONTROL DE LLAMADAS
	
				TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	
				
					for (String number : blockedNumbers) {
						Log.i("", "Numero que llama : " + incommingNumber);
						Log.i("", "Numero a comparar : " + number);
	
						// Comparison is exact string equality, so the same number written with
						// another prefix or spacing does not match. The loop keeps going after a
						// match, so each duplicate entry calls endCall again.
						if (number.equals(incommingNumber)) {
							Log.i("", "BLOQUEAR!!!");
							telecom.endCall();// rechazamos la llamada
						}
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else 
		{
			Log.i("", "No hay numeros en la blacklist");
		}
	}
}
