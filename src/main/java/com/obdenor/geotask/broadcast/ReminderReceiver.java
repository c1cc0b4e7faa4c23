/*
 * When a broadcast carries a profile id in its "_id" extra, the receiver opens the profile and
 * reminder databases, reads the profile name and counts that profile's reminders. If the count is
 * above zero, it posts a status-bar notification titled "GeoTask!" showing the name and count, and
 * a tap on it opens AllReminder with the same id. The notification id and the PendingIntent
 * request code are both the id cast to int, so each profile has its own notification. Both
 * databases are closed at the end of onReceive, whether or not a notification was posted.
 */
package com.obdenor.geotask.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.Log;

import com.obdenor.database.PerfilDB;
import com.obdenor.database.ReminderDB;
import com.obdenor.geotask.R;
import com.obdenor.geotask.task.AllReminder;

/**
 * Muestra una notificacion en la barra de estado y acceso a los recordatorios.
 * 
 * */

public class ReminderReceiver extends BroadcastReceiver {	
	
	private ReminderDB reminderdb;	
	private PerfilDB perfildb;
	 @Override
	    public void onReceive(Context context, Intent intent)
	 	{
		
			// If the extra is missing, getLong returns 0 and the lookups below run with id 0.
			long valorID = intent.getExtras().getLong("_id");
		    
	        Log.v("", "valor id que recogemos en ReminderReceiver = "+valorID);

			
			perfildb = new PerfilDB(context);
			perfildb.open();
			reminderdb = new ReminderDB(context);
			reminderdb.open();
			        
			String nombre = perfildb.getName(valorID);      //Obtenemos el nombre
				    
			Cursor reminder= reminderdb.fetchAllReminder(valorID); 
			// Only the row count is needed, so the cursor is closed right away.
			int number = reminder.getCount();
			     
			reminder.close();
			    
			// With zero reminders nothing is shown, but the databases are still closed below.
			if (number>0)
			{	    
			Log.d(this.getClass().getSimpleName(), "entering with Name = "
			        + nombre+number);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			    Intent notifyIntent = new Intent(context, AllReminder.class);
			    notifyIntent.putExtra("_id", valorID);
			    
			    // Using the id as request code keeps each profile's PendingIntent separate,
			    // because intents that differ only in extras would otherwise match the same one.
			    // For example, id 5 gives request code 5 and notification id 5.
			    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)valorID, notifyIntent, 0);
			    Notification notification = createNotification();
			    notification.setLatestEventInfo(context, "GeoTask!", nombre+"("+number+")", pendingIntent);

			    // A later broadcast for the same profile reuses this id, so it replaces the
			    // earlier notification instead of adding another.
			    notificationManager.notify((int)valorID, notification);

			    
			}
			perfildb.close();
			reminderdb.close();
			    
			
		
		
			
	    }
	 /**
	  * Auto-cancel removes the notification when it is tapped. It also uses the default vibration
	  * and a white LED that blinks 1500 ms on and 1500 ms off.
	  */
	 private Notification createNotification() {
			Notification notification = new Notification();

			notification.icon = R.drawable.ic_stat_notify;
			notification.when = System.currentTimeMillis();
			
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			
			notification.audioStreamType = AudioManager.STREAM_SYSTEM;

			notification.ledARGB = Color.WHITE;
			notification.ledOnMS = 1500; 
			notification.ledOffMS = 1500;



			return notification;
		}

}
