package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.obdenor.geotask.utils.NumberList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Black extends BroadcastReceiver {
	private ITelephony telephonyService;

	private Collection<List<String>> lists_numbers;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v("", "Receving....");
		
		lists_numbers=NumberList.getCollection();
		
		ArrayList<String> blockedNumbers= new ArrayList<String>();
		
		if(lists_numbers!=null)
		{
			Log.i("","Tamaño = "+lists_numbers.size());
			
			for (List<String> list_numbers: lists_numbers)
			{
				blockedNumbers.addAll(list_numbers);
			}
			
			String incommingNumber = intent.getExtras().getString("incoming_number");
			
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				// PRUEBA DE PASO DE CONTROL DE LLAMADAS
	
				Class<?> c = Class.forName(telephony.getClass().getName()); // obtenemos la clase a partir de su nombre
				Method m = c.getDeclaredMethod("getITelephony"); // obtenemos el metodo 'getITelephony()'
	
				m.setAccessible(true); // hacemos el método accesible
	
				telephonyService = (ITelephony) m.invoke(telephony); // obtenemos un objeto 'ITelephony' e invocamos los métodos
	
				
					for (String number : blockedNumbers) {
						Log.i("", "Numero que llama : " + incommingNumber);
						Log.i("", "Numero a comparar : " + number);
	
						if (number.equals(incommingNumber)) {
							Log.i("", "BLOQUEAR!!!");
							telephonyService.endCall();// rechazamos la llamada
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
