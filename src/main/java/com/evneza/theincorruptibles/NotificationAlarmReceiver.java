/*
 * Receives the alarm broadcast scheduled by Longbow.notificationCreate and posts a notification
 * showing its "message" extra, titled with the app's label, with the "app_icon" drawable and the
 * raw "notification" sound; tapping it opens Longbow.
 */
package com.evneza.theincorruptibles;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationAlarmReceiver extends BroadcastReceiver  {

	public NotificationAlarmReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Context appContext = context.getApplicationContext();
		
		final Bundle extra = intent.getExtras();
		
		// Without a message nothing is posted; the case is only logged.
		if (extra.getString("message") == null) {
			Log.d("Longbow", "no message for notification");
		} else {

			Resources r = appContext.getResources();
			
			// getIdentifier returns 0 when no drawable named "app_icon" exists.
			int resIdAppIcon = r.getIdentifier("app_icon", "drawable", appContext.getPackageName());		
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					appContext)
					.setSmallIcon(resIdAppIcon)
					.setAutoCancel(true)
					.setContentTitle(
							appContext.getString(appContext.getApplicationInfo().labelRes));

			
			String p = appContext.getPackageName();
			String uri = "android.resource://" + p + "/raw/notification";
			
			notificationBuilder.setSound(Uri.parse(uri));

			
			notificationBuilder.setContentText(extra.getString("message"));
			notificationBuilder.setTicker(extra.getString("message"));
			notificationBuilder.setWhen(System.currentTimeMillis());

			NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);

			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, new Intent(appContext, Longbow.class), 0);
			notificationBuilder.setContentIntent(pendingIntent);
			// The fixed id 0 makes each new notification replace one still showing.
			notificationManager.notify(0, notificationBuilder.build());
		}
	}

}
