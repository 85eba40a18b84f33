/*
 * Hands every broadcast it receives to NotificationHelper.sendNotificationFromBundle with the
 * intent's extras; it never checks the intent's action or filters the message itself.
 */
package net.norroria.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and shows them as a notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationHelper.sendNotificationFromBundle(context, intent.getExtras());
	}

}
