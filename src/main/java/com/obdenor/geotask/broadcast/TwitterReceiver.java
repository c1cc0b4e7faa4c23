/*
 * Posts every stored tweet of the profile given in the "_id" extra to Twitter through twitter4j.
 * Each tweet row carries an account id, and that id is used to look up the account's access token
 * and secret. For each tweet, a new Twitter client gets the consumer pair and the account's access
 * token and then updates the status, with a toast reporting success or failure. onReceive opens
 * the three databases before the loop and closes them after it. enviaTweet and ObtenClaves rely on
 * the open account database and on mCtx and name set in onReceive.
 */
package com.obdenor.geotask.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.obdenor.database.CTwitterDB;
import com.obdenor.database.PerfilDB;
import com.obdenor.database.TwitterDB;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterReceiver extends BroadcastReceiver {
	   private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	   private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	   private TwitterDB twitterdb;
	   private CTwitterDB ctwitterdb;
	   private PerfilDB perfildb;
	   private String name;
	   private Context mCtx;
	   
	    @Override
	    public void onReceive(Context context, Intent intent){
	    	// Kept so that enviaTweet can show toasts outside onReceive's parameters.
	    	mCtx=context;
	        long valorID = intent.getExtras().getLong("_id");
	        Log.v("", "valor id que recogemos  en TwitterReceiver= "+valorID);
			    
	        
			perfildb = new PerfilDB(context);
			perfildb.open();
			twitterdb = new TwitterDB(context);
			twitterdb.open();
			ctwitterdb = new CTwitterDB(context);
			ctwitterdb.open();
			        
			name = perfildb.getName(valorID);      //Obtenemos el nombre
	

			Cursor tweets= twitterdb.fetchAllTweet(valorID); 
			// With no tweet rows nothing is posted, but all databases are still closed below.
			if (tweets.moveToFirst()) 
			{
			Log.d(this.getClass().getSimpleName(), "entering with Name = "+ name);
	    		do{
	                String message = tweets.getString(tweets.getColumnIndexOrThrow("tweet"));
	                Long cuenta = tweets.getLong(tweets.getColumnIndexOrThrow("idcuenta"));
	                
	                // Failures are caught inside enviaTweet, so one failed tweet does not stop the
	                // rest of the loop.
	                enviaTweet(message,cuenta);
	                
	    		}while (tweets.moveToNext());
			}
			tweets.close();
			perfildb.close();
			twitterdb.close();
			ctwitterdb.close();
			
			
			
	    }
	    
	    /*EnviaTweet sin incluir imagen utiliza las claves de la cuenta. 
	     *  
	     *   */
	    private void  enviaTweet (String message, long cuenta){

	       	 // Any exception, whether from the credential lookup or from posting, ends in the
	       	 // catch below, which shows a failure toast and logs the message.
	       	 try {
	        	 
	        	  Twitter twitter = new TwitterFactory().getInstance();
	        	  twitter.setOAuthConsumer(CONSUMER_KEY,CONSUMER_SECRET);
	 
	        	  // Index 0 holds the access token and index 1 its secret, matching the order in
	        	  // which ObtenClaves fills the array.
	        	  String[] tokens =ObtenClaves(cuenta);
	        	  
		          AccessToken a = new AccessToken(tokens[0], tokens[1]);
		          
	               twitter.setOAuthAccessToken(a); 

				  twitter.updateStatus(message);
				  
				  Toast.makeText(mCtx, "Tweet del perfil "+name+" enviado con éxito", Toast.LENGTH_SHORT).show();

				  Log.v("", "Tweet enviado");

				  
					
				} catch (Exception e) { 
					Toast.makeText(mCtx,  "No ha sido posible enviar el tweet del perfil "+name, Toast.LENGTH_SHORT).show();

					Log.v("", "Mensaje de error = "+e.getMessage());
			   }
	       }
	    
	    /*
	     * Método que obtiene las claves de la cuenta a traves de su id. 
	     */
	       private String[] ObtenClaves(long cuenta){
	    	   // Filled from the "token" and "token_secret" columns of the account row for the
	    	   // given id.
	    	   String[] credenciales=new String[2];
	    	   
	    	   Cursor ctwitter= ctwitterdb.fetchCTwitter(cuenta); 
			     
	    	   credenciales[0]=ctwitter.getString(ctwitter.getColumnIndexOrThrow("token"));
	    	   credenciales[1]=ctwitter.getString(ctwitter.getColumnIndexOrThrow("token_secret"));
	    	   
	    	   
	    	   ctwitter.close();
	    	   
	    	   return credenciales;
	       }

}
