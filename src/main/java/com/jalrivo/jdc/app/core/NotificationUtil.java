/*
 * Posts a status-bar notification that opens the given activity class when tapped, then removes
 * itself. The notification plays the default sound and vibration.
 */
package com.jalrivo.jdc.app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalrivo.jdc.app.R;

public class NotificationUtil
{
	public static void notification(Context context, String noticeTitle,
									String noticeContent, Class<?> cls)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.mipmap.ic_launcher,
				noticeContent, System.currentTimeMillis());

		Intent notifyIntent = new Intent(context, cls);
		// The extra is a NOTICE flag set to true.
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifyIntent.putExtra("NOTICE", true);
		// setFlags replaces the flag added above, leaving NEW_TASK plus CLEAR_TOP, so a running
		// instance of the target is brought forward and the activities above it are cleared.
		notifyIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT makes a reused PendingIntent carry this call's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, noticeTitle, noticeContent,
				contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击通知自动消失
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		// Each call posts with id 0, so a new notification replaces the previous one.
		notificationManager.notify(0, notification);
	}
}
