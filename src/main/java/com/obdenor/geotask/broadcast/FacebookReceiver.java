/*
 * Posts every stored Facebook message of a profile to the feed of the account each message names.
 * onReceive opens the three stores and walks all rows from FacebookDB. For each row, enviaMessage
 * loads that account's token and expiry through ObtenClaves and then posts with the Graph API. The
 * access_token and expires fields are shared between those two methods and are overwritten for
 * each message. The stores stay open until every row is handled, and each post reports its result
 * with a toast.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.obdenor.database.CFacebookDB;
import com.obdenor.database.FacebookDB;
import com.obdenor.database.PerfilDB;

import java.io.IOException;

public class FacebookReceiver extends BroadcastReceiver {
	
	private String name;
	private Context mCtx;
	private String access_token;
    private long expires;
	
	private Facebook facebook;
	
    private PerfilDB perfildb;
    private FacebookDB facebookdb;
    private CFacebookDB cfacebookdb;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		mCtx=context;
		
		long id = intent.getExtras().getLong("_id");
		Log.v("", "valor id que recogemos en  FacebookRecevier= " + id);
		
		perfildb = new PerfilDB(context);
		perfildb.open();
		
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		
		facebookdb = new FacebookDB(context);
		facebookdb.open();
		
		cfacebookdb=new CFacebookDB(context);
		cfacebookdb.open();
		
		name = perfildb.getName(id);
		Cursor fb = facebookdb.fetchAllMessage(id);

		// moveToFirst is false on an empty result, so no post is tried.
		if (fb.moveToFirst()) {
			Log.d(getClass().getSimpleName(), "entering with Name = " + name);

			do{
				String message=fb.getString(fb.getColumnIndexOrThrow("message"));
				// idcuenta selects the credentials row in CFacebookDB used for this message.
				Long cuenta=fb.getLong(fb.getColumnIndexOrThrow("idcuenta"));
				
				enviaMessage(message,cuenta);
	
			}while(fb.moveToNext());
		}

		fb.close();
		perfildb.close();
		facebookdb.close();
		cfacebookdb.close();
	}
	
	private void enviaMessage(String message,long cuenta)
	{
		ObtenClaves(cuenta);
		
		// A null token or zero expiry leaves the Facebook object's earlier value in place.
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}

		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		
		// When the session is not valid the post is skipped, and no toast is shown.
		if (facebook.isSessionValid()) {
			Log.d("Tests", "Testing graph API wall post");
			try {
				// This request's result is not used; an error here still jumps to the failure
				// toast.
				facebook.request("me");

				Bundle parameters = new Bundle();
				  
				parameters.putString("message",message);  
				parameters.putString("description", "test test test");  
				String response = facebook.request("me/feed", parameters,"POST");
				  
				Log.d("Tests","got response: " + response);  
				
				// An empty or false reply is turned into an IOException, so it ends in the same
				// failure toast as a thrown error.
				if (response == null || response.equals("")|| response.equals("false")) {  
					Log.v("Error","Blank response");  
					throw new IOException("Blank response");
				}

				Toast.makeText(mCtx,"Actualizado tu estado en Facebook correspondiente al perfil "+name, Toast.LENGTH_SHORT).show();
	
			} catch (Exception e) {
				e.printStackTrace();
				 Toast.makeText(mCtx,"No ha sido posible la actualizacion de tu estado  en Facebook del perfil "+name, Toast.LENGTH_SHORT).show();  
			}
		}
	}
	
	private void ObtenClaves(long cuenta)
	{
		// Reads token and expiry from the cursor where fetchCFacebook leaves it, and closes it
		// before returning.
		Cursor cfb=cfacebookdb.fetchCFacebook(cuenta);
	    access_token = cfb.getString(cfb.getColumnIndexOrThrow("access_token"));
	    expires = cfb.getLong(cfb.getColumnIndexOrThrow("access_expires"));
	    cfb.close();
	}

}
