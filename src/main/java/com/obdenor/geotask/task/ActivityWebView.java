/*
 * Loads one fixed HTTPS page into the layout's WebView as soon as the activity is created, with no
 * other setup of the view.
 */
package com.obdenor.geotask.task;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obdenor.geotask.R;

/**
 * Muestra la web de Foursquare en un WebView.
 */
public class ActivityWebView extends Activity {

	private static final String FOURSQUARE_URL = "https://foursquare.com/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(FOURSQUARE_URL);
	}
}
