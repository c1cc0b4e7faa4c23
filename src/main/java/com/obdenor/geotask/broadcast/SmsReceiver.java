package com.obdenor.geotask.broadcast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.obdenor.database.PerfilDB;
import com.obdenor.database.SmsDB;
import com.obdenor.geotask.utils.Numbers;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase envia todos los sms referentes al perfil donde se ejecute, si falla la comunicacion o
 * no ha sido enviado el sms informa al usuario.
 * 
 * */
public class SmsReceiver extends BroadcastReceiver{
	
	/**
	 * Reset to "EXITO" on every broadcast. The sent-status listener changes it to "FALLO" on any
	 * result other than RESULT_OK.
	 */
	private String sent;
	/**
	 * Kept from onReceive because sendSMS and muestraMensaje need it for the intents and toasts.
	 */
	private Context context;

	private SmsDB smsdb;	
	private PerfilDB perfildb;
	private String nombre;
	
	@Override
    public void onReceive(Context context, Intent intent)
	{
		
		long valorID = intent.getExtras().getLong("_id");
	    
        Log.v("", "valor id que recogemos en SmsReceiver = "+valorID);

        this.context=context;
        sent="EXITO";

		perfildb = new PerfilDB(context);
		perfildb.open();
		smsdb = new SmsDB(context);
		smsdb.open();
		        
		nombre = perfildb.getName(valorID);      //Obtenemos el nombre
		

		Cursor sms= smsdb.fetchAllSms(valorID); 
		if (sms.moveToFirst()) 
		{
		Log.d(this.getClass().getSimpleName(), "entering with Name = "+ nombre);
			do{
		        // A single row's number column may hold several numbers; sendSMS splits them with
		        // Numbers.extraeNumeros.
		        String phoneNo = sms.getString(sms.getColumnIndexOrThrow("number"));
		        String message = sms.getString(sms.getColumnIndexOrThrow("body"));
		        
		        sendSMS(phoneNo, message);
		        
			}while (sms.moveToNext());	
		}
		sms.close();
		perfildb.close();
		smsdb.close();
		
    }
	
/*
 * Sendsms obtiene los numeros disponibles para el envio,
 * 
 * Para cada uno comprueba los fragmentos en los que debe ser troceado el mensaje,
 * si es mas de uno usa sendMultipartTextMessage, en otro caso usa sendTextMessage.
 * 
 * */
private	void sendSMS(String number, String message)
{        
	Log.v("", "Numero a enviar = "+number);
	Log.v("", "Mensaje a enviar = "+message);
	
	List<String> numeros=Numbers.extraeNumeros(number);
	
    SmsManager iSMSManager=SmsManager.getDefault();        

    String SENT = "SMS_SENT";
    // Request code 0 with the same action, so every fragment and every recipient shares this one
    // PendingIntent.
    PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
  
 
    // A listener is registered on every call to sendSMS. Any result code except RESULT_OK marks
    // the run as failed. The first result tells the user and unregisters the listener.
    context.getApplicationContext().registerReceiver(new BroadcastReceiver()
    {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
            	  switch (getResultCode())
                  {
                  case Activity.RESULT_OK:                       
                    break;                       
                  default:
                	  sent="FALLO";
                    break;
                  }                    
                  muestraMensaje();
                  context.getApplicationContext().unregisterReceiver(this);
            }
    }, new IntentFilter(SENT));
     
     
    // The message is split to the SMS length limit. For example, 200 plain GSM characters give 2
    // parts, because multipart segments hold 153 characters each.
    ArrayList<String> iFragmentList = iSMSManager.divideMessage(message);     
    int iNumberOfExtraSMS = iFragmentList.size();

    Toast.makeText(context, "Enviando SMS del perfil "+nombre, Toast.LENGTH_SHORT).show();
    for(String numero:numeros)
    {
		// A message that fits in one part goes through sendTextMessage instead.
		if(iNumberOfExtraSMS > 1)
	    {
	        // One sent intent is needed per fragment, so the list length must equal the number of
	        // fragments.
	        ArrayList<PendingIntent> iSentList = new ArrayList<PendingIntent>( iNumberOfExtraSMS ); // enviado o error al enviar
	        for( int iIndex = 0; iIndex < iNumberOfExtraSMS; ++iIndex )
	          iSentList.add(sentPI);
	         
	 
	        iSMSManager.sendMultipartTextMessage( numero, null, iFragmentList, iSentList, null );
			Log.v("", "Enviamos multimensaje");

	    }
	    else
	    {
	        iSMSManager.sendTextMessage(numero, null, message, sentPI, null);
			Log.v("", "Enviamos sms");
	    }
    }

}

private void muestraMensaje(){
    if(sent.equals("FALLO")){
    	Toast.makeText(context, "Error al enviar SMS del perfil "+nombre, Toast.LENGTH_SHORT).show();
    }
    else{
    	Toast.makeText(context, "SMS del perfil "+nombre+" enviados con éxito", Toast.LENGTH_SHORT).show();
    }
}
}
