package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obdenor.geotask.utils.IncomingNumberList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Recibe las llamadas entrantes y, si hay una lista blanca o negra activa,
 * decide si la llamada debe bloquearse.
 * 
 * */


public class IncomingCallReceiver extends BroadcastReceiver {
	
	/**
	 * Set in onReceive before whitelist or blacklist runs, since both read the lists from here.
	 */
	private Collection<List<String>> lists_numbers;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		Log.v("", "Recivimos una llamada...");
		
		
		// The whitelist takes precedence. When any whitelist entry exists, the blacklist is not
		// consulted for this call.
		if(IncomingNumberList.SizeWMap()>0)
		{
				  	
			lists_numbers=IncomingNumberList.getWCollection();
		  	Log.v("", "Vamos a verificar la lista blanca");
			whitelist(context,intent);
		}
			  
		else if(IncomingNumberList.SizeBMap()>0)		
		{		  	
			lists_numbers=IncomingNumberList.getBCollection();
		  	Log.v("", "Vamos a verificar la lista negra");
			blacklist(context,intent);
		}
		
		else
			Log.v("", "No tenemos listas que verificar");
		  

	 }
	
/*
 * al recibir la llamada buscara el numero en la lista blanca, si lo encuentra
 * no bloqueara la llamada, y si no lo encuentra la bloquea
 * */

	
	private		void whitelist(Context context, Intent intent)
	{
		ArrayList<String> IncomingNumbers =new ArrayList<String>();
		boolean coincidence = false;
		// Entries from every list are merged, so a number found in any of them counts as a match.
		for (List<String> list_numbers:lists_numbers)
			IncomingNumbers.addAll(list_numbers);
		
		String incommingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
	    try 
		{
	         // Any failure here lands in the catch below, and then the call is not ended.
	         TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	         
	            
			// Matching is exact string equality, so the stored number must have the same format as
			// the incoming extra.
			for(String number:IncomingNumbers)		          
	            if(number.equals(incommingNumber))
	            {
	            	Log.v("", " NO BLOQUEAR!!!");
        
	            	coincidence = true;
	            	break;
	            }
	            
	        // With no match the call is ended. This includes a null incoming number, which never
	        // equals an entry.
	        if(!coincidence)
	        	telecom.endCall();
              
	      
		} catch (Exception e) { e.printStackTrace(); }
	    
	}
	
	
	    
/*
 * al recibir la llamada buscara el numero en la lista negra, si lo encuentra
 * bloqueara la llamada, y si no lo encuentra no la bloquea
 * */
	
	
	private	void blacklist(Context context, Intent intent)
	{
		
		ArrayList<String> blockedNumbers =new ArrayList<String>();
		for (List<String> list_numbers:lists_numbers)
			blockedNumbers.addAll(list_numbers);
		
		
		String incommingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
	    try 
		{
	         TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	         
	            
			// Only the first match ends the call. A null incoming number matches nothing, so that
			// call goes through.
			for(String number:blockedNumbers)		          
	            if(number.equals(incommingNumber))
	            {
	            	Log.v("", "BLOQUEAR!!!");
	        
		
	            	telecom.endCall();
	            	break;
	            }
	            
              
	      
		} catch (Exception e) { e.printStackTrace(); }
	    
	}	    
	 
}
