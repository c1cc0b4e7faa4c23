/*
 * Runs the OAuth sign-in that links a Twitter account to the app. onCreate opens the CTwitterDB
 * store and calls autoriza, which gets a request token and shows the authorization page in a
 * WebView. When the callback URI comes back, onNewIntent trades the verifier for an access token,
 * asks Twitter for the account's screen name and passes name, token and secret to CTwitterDB. The
 * consumer and provider fields carry the request token between those two steps, so the callback
 * only works after autoriza succeeded in the same instance. The activity finishes after every
 * outcome, and onDestroy closes the store.
 */
package com.obdenor.geotask.authorize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.obdenor.database.CTwitterDB;
import com.obdenor.geotask.R;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class AutorizaTwitter extends Activity {
	
	// CLAVES DE LA APLICACION EN TWITTER ( CONSUMER KEY + SECRET KEY )
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	// SE ESPECIFICA SI SOLICITAS O ACCEDES
	private static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	private static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	/**
	 * Sent along with the request token; onNewIntent accepts only URIs that start with this
	 * string, so both uses must match.
	 */
	private static final String CALLBACK_URL = "geotask:///";
	
	/**
	 * Created in autoriza and reused in onNewIntent: the consumer first holds the request token
	 * and, after retrieveAccessToken, holds the access token and secret.
	 */
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private CommonsHttpOAuthProvider httpOauthprovider;
	private AccessToken accessToken;
	private CTwitterDB ctwitterdb;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        ctwitterdb = new CTwitterDB(this);
        // Opened here and closed in onDestroy; onNewIntent writes to it, so it must be open before
        // the callback arrives.
        ctwitterdb.open();
        
        // AUTORIZAMOS A LA APP
        autoriza();
    }
    
  //Metodo que autoriza a la aplicación 
    private void autoriza(){
    	
    	httpOauthConsumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        httpOauthprovider = new CommonsHttpOAuthProvider(REQUEST_URL,ACCESS_URL,AUTHORIZE_URL);
        String authUrl;
        
        // retrieveRequestToken goes over the network and returns the authorization page URL
        // carrying the request token; on an OAuthException a toast is shown and the activity ends
        // without showing a page.
        try {
        	// URL DONDE SE CONECTARA (página web de Twitter para la autorización de la aplicación)
			authUrl = httpOauthprovider.retrieveRequestToken(httpOauthConsumer,CALLBACK_URL);
			
			// CONECTAMOS A LA URL
			WebView twitterSite; 
	        twitterSite = new WebView(this); 
	        twitterSite.loadUrl(authUrl); 
	        // The WebView replaces the whole layout; the result of the authorization is handled in
	        // onNewIntent.
	        setContentView(twitterSite);            
            
		} catch (OAuthException e) {
		Toast t=Toast.makeText(this, getString(R.string.aviso_conectar_twitter), Toast.LENGTH_SHORT);
		t.show();
		Log.v("", "Mensaje de error = "+e.getMessage());
		e.printStackTrace();
		finish();
		}
    }
    
   // RECIBIMOS EL INTENT DE RETORNO DE LA AUTORIZACION
    @Override
    protected void onNewIntent(Intent intent) {
            
    	super.onNewIntent(intent);
            
    	// COGEMOS LA INFORMACION DE LA URL DE RETORNO QUE NUESTRA WEB DE AUTORIZACION NOS ENVIA
        Uri uri = intent.getData();
        // Intents with no data or another URI skip the exchange and only close the activity.
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
        	String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
        	        	
        	try {
        		
        		// CALCULAMOS EL AccessToken
				httpOauthprovider.retrieveAccessToken(httpOauthConsumer,verifier);
				
				// INSTANCIAMOS
	        	accessToken  = new AccessToken(httpOauthConsumer.getToken(),httpOauthConsumer.getTokenSecret());
	        	
	        	// CONFIGURAMOS TWITTER DANDO LAS KEYS 
	           	Twitter twitter = new TwitterFactory().getInstance();
	           	twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
	           	twitter.setOAuthAccessToken(accessToken);
	           	
	           	// APUNTAMOS EN NUESTRA BASE DE DATOS EL IDENTIFICADOR, TOKEN Y SECRET
	           	ctwitterdb.compruebaCTwitter(twitter.getScreenName(),accessToken.getToken(),accessToken.getTokenSecret()); 
	           	            	
			} catch (Exception e) {
				Toast t=Toast.makeText(this, getString(R.string.aviso_twitter), Toast.LENGTH_SHORT);
				t.show();
				Log.v("", "Mensaje de error = "+e.getMessage());
				e.printStackTrace();
			}
        }
        
    	// Reached on success, on failure and on ignored intents alike.
    	finish();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		ctwitterdb.close();
	}

}
