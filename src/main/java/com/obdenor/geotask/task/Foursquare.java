/*
 * Displays the foursquare layout and, as soon as it is created, opens ActivityWebView on top of
 * it.
 */
package com.obdenor.geotask.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdenor.geotask.R;

public class Foursquare extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foursquare);
        
        //Vamos a una actividad WebView
        Intent intent = new Intent(this, ActivityWebView.class);
        // No finish() follows, so this activity stays underneath and reappears when the web view
        // is closed.
        startActivity(intent);
   }
}
