/*
 * Handles the notification's delete intent by passing it to NotificationHelper, which clears the
 * unread counter.
 */
package net.norroria.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationHelper.checkIntentForNotification(context, intent);
	}

}
