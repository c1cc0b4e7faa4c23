/*
 * Value holder that pairs the PendingIntent given to the location service for a proximity alert
 * with the BroadcastReceiver registered to hear it, so both can be torn down together later.
 */
package com.obdenor.geotask.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;

public class Alert {

	private PendingIntent intent;
	private BroadcastReceiver broadcast;
	
	public Alert(PendingIntent intent, BroadcastReceiver broadcast) {
		this.setIntent(intent);
		this.setBroadcast(broadcast);
	}

	public PendingIntent getIntent() {
		return intent;
	}

	public void setIntent(PendingIntent intent) {
		this.intent = intent;
	}

	public BroadcastReceiver getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(BroadcastReceiver broadcast) {
		this.broadcast = broadcast;
	}
}
