package com.obdenor.geotask.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.obdenor.geotask.R;

/**
 * Prompt for a call task: vibrates and asks whether to dial the number passed in the "number"
 * extra.
 */
public class CallEntry extends Activity {
	
	private String number;
	private Vibrator myVib;
	private Thread thread;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Obtenemos el número de la localización introducida
        number=getIntent().getExtras().getString("number");

        //Activamos el vibrador
        myVib=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // The thread waits on its own monitor for up to 10000 ms. A button's notify ends the wait
        // early. Either way the thread then cancels the vibration and calls finish().
        thread = new Thread(){
        //Mientras vibra se muestra un dialogo para saber si quiere llamar al número
            public void run() {
                try {
                	synchronized (this) {
                		wait(10000);
                		myVib.cancel();
                		//Si durante 10 segundos no ha pulsado el usuario la actividad
                		//desaparece de forma automática
                		finish();
                	}
                } catch(InterruptedException ex){ }
            }
         };

         // The vibration lasts as long as the thread's wait, so an unanswered prompt stops
         // vibrating when it closes itself.
         myVib.vibrate(10000);
         DialogoAviso();
         thread.start();

         
    }
	
	public void DialogoAviso() {
	     
	        //Creamos el objeto Builder y le asociamos el mensaje
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.llamada)+" "+number+"?")
	               .setCancelable(false)
	               .setPositiveButton(R.string.aceptar , new DialogInterface.OnClickListener() {
	            	   public void onClick(DialogInterface dialog, int id) {
	            		   dialog.cancel();
	            		   // notify requires holding the monitor of the object the thread waits
	            		   // on, hence synchronizing on thread.
	            		   synchronized(thread){
	            			   thread.notify();
	            			   myVib.cancel();
	            			   call();
	            		   }
	            	   }
	               	})
	               	.setNegativeButton(R.string.cancelar , new DialogInterface.OnClickListener() { 
	               		public void onClick(DialogInterface dialog, int id) {
	               			dialog.cancel();
	               			synchronized(thread){
	               				thread.notify();
	               				finish();

	               			}
	               		}
	               	});
	       //Creamos y mostramos el Diálogo
	       Dialog aviso = builder.create();
	       aviso.show();
	 }
	 
	 public void call() {
		 // ACTION_CALL dials at once without the dialer confirming, and needs the CALL_PHONE
		 // permission.
		 Intent task_call = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number)); 
		 startActivity(task_call);
		 finish();
	 }
}
