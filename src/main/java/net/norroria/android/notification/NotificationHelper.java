/*
 * Chooses between GCM and IGetUI push, builds the app's single notification from incoming push
 * data, and sends taps on it to the matching screen. setupNotifications tries GCM first when Play
 * Services are available and falls back to IGetUI when that check or the registration fails. The
 * setters keep the two enabled flags mutually exclusive. Each notification reuses one ID, so a new
 * one replaces the last, while a stored unread counter grows with each and is shown as its number.
 * checkIntentForNotification clears the counter for intents carrying the notification ID and maps
 * the type and content ID extras to a fragment on MainActivity.
 */
package net.norroria.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.model.Setting;
import net.norroria.android.ui.MainActivity;
import net.norroria.android.ui.fragments.BehaviourFragment;
import net.norroria.android.ui.fragments.HomeworkItemFragment;
import net.norroria.android.ui.fragments.InboxListFragment;
import net.norroria.android.ui.fragments.NoticeItemFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
	
	public static final String EXTRA_NOTIFICATION_ID = "net.norroria.android.notification_id";
	public static final String EXTRA_NOTIFICATION_TYPE = "net.norroria.android.notification_type";
	public static final String EXTRA_NOTIFICATION_CONTENT_ID = "net.norroria.android.notification_content_id";
	
	public static final String ACTION_NOTIFICATION_DUMMY_ACTION = "dummy-action";
	
	/**
	 * These values are matched against the "type" field of incoming push data in
	 * checkIntentForNotification.
	 */
	public static final int PUSH_TYPE_HOMEWORK = 1;
	public static final int PUSH_TYPE_MESSAGE = 2;
	public static final int PUSH_TYPE_NOTICE = 3;
	public static final int PUSH_TYPE_BEHAVIOUR = 4;
	/**
	 * Fixed ID, so each notify call replaces the notification already shown instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * Decoded once and then kept for the life of the process.
	 */
	private static Bitmap mLargeIconCached = null;
	
	/**
	 * The cross-call cannot loop because it passes false, which skips the other setter.
	 * setGCM(true) stores true, then setIGetUI(false) stores false and stops.
	 */
	public static void setGCMNotificationsEnabled(boolean isEnabled) {
		Controllers.settings.put(Setting.GCM_NOTIFICATIONS_ENABLED, isEnabled);
		if (isEnabled) setIGetUINotificationsEnabled(false);
	}
	
	public static boolean areGCMNotificationsEnabled() {
		return Controllers.settings.getBool(Setting.GCM_NOTIFICATIONS_ENABLED, false);
	}
	
	public static void setIGetUINotificationsEnabled(boolean isEnabled) {
		Controllers.settings.put(Setting.IGETUI_NOTIFICATIONS_ENABLED, isEnabled);
		if (isEnabled) setGCMNotificationsEnabled(false);
	}
	
	public static boolean areIGetUINotificationsEnabled() {
		return Controllers.settings.getBool(Setting.IGETUI_NOTIFICATIONS_ENABLED, false);
	}
	
	/**
	 * True only while neither enabled flag has ever been written to settings.
	 */
	public static boolean notificationsFirstTime() {
		return !Controllers.settings.hasSetting(Setting.GCM_NOTIFICATIONS_ENABLED) && !Controllers.settings.hasSetting(Setting.IGETUI_NOTIFICATIONS_ENABLED);
	}
	
	public static void setupNotifications(final Context context, boolean showDialogIfRecoverableError, final SetupNotificationsCallbacks callbacks) {
		final IGetUIHelper.RegisterForIGetUICallbacks igetuiCallbacks = new IGetUIHelper.RegisterForIGetUICallbacks() {			
			@Override
			public void onSuccess() {
				setIGetUINotificationsEnabled(true);
				// Reported as GCM off and IGetUI on; a GCM success reports the opposite pair, and
				// an IGetUI failure reports onFailure with both flags false.
				if (callbacks != null) callbacks.onSuccess(false, true);
			}
			
			@Override
			public void onFailure(String message) {
				setIGetUINotificationsEnabled(false);
				if (callbacks != null) callbacks.onFailure();
			}
		};
		
		if (GcmHelper.checkPlayServices(context, showDialogIfRecoverableError)) {
			
			GcmHelper.registerForGcm(context, new GcmHelper.RegisterForGcmCallbacks() {				
				@Override
				public void onSuccess() {
					setGCMNotificationsEnabled(true);
					if (callbacks != null) callbacks.onSuccess(true, false);
				}
				
				@Override
				public void onFailure(String message) {
					setGCMNotificationsEnabled(false);
					// After a GCM failure the outcome comes from igetuiCallbacks, so the caller
					// gets exactly one result from whichever path finishes last.
					IGetUIHelper.registerIGetUIClientIDOnServer(context, igetuiCallbacks);
				}
			});
		} else {
			setGCMNotificationsEnabled(false);
			IGetUIHelper.registerIGetUIClientIDOnServer(context, igetuiCallbacks);
		}
	}
	
	public static void sendNotification(Context context, int type, int id, String message) {
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// setNumber shows the running unread count: with 2 stored, this notification shows 3 and 3
		// is saved.
		NotificationCompat.Builder mBuilder =
		 new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_stat_eschool)
		        .setLargeIcon(getLargeIcon(context))
		        .setContentTitle(context.getString(R.string.app_name))
		        .setContentText(message)
		        .setAutoCancel(true)
		        .setContentIntent(createContentIntent(context, type, id))
		        .setNumber(getAndIncrementUnreadNotifications())
		        .setDeleteIntent(createDeleteIntent(context));

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	public static void sendNotificationFromString(Context context, String message) {
		try {
			JSONObject obj = new JSONObject(message);
			// getInt and getString throw JSONException when a field is missing or not convertible;
			// it is caught below, logged, and no notification is shown.
			int type = obj.getInt("type");
			int id = obj.getInt("id");
			String data = obj.getString("message");
			sendNotification(context, type, id, data);
		} catch (JSONException e) {
			ESchoolApplication.LogWarn(e, "JSONException %s", message);
		}
	}
	
	public static void sendNotificationFromBundle(Context context, Bundle bundle) {
		// Bundle values arrive as strings; a null or non-numeric type or id makes parseInt throw,
		// and nothing here catches it.
		int type = Integer.parseInt(bundle.getString("type"));
		int id = Integer.parseInt(bundle.getString("id"));
		String message = bundle.getString("message");
		sendNotification(context, type, id, message);
	}
	
	private static PendingIntent createContentIntent(Context context, int type, int id) {
		Intent intent = new Intent(context, MainActivity.class);
		Bundle b = new Bundle(3);
		// The notification ID extra lets checkIntentForNotification clear the unread counter when
		// the notification is tapped.
		b.putInt(EXTRA_NOTIFICATION_ID, NOTIFICATION_ID);
		b.putInt(EXTRA_NOTIFICATION_TYPE, type);
		b.putInt(EXTRA_NOTIFICATION_CONTENT_ID, id);
		
		intent.putExtras(b);
		
		intent.setAction(ACTION_NOTIFICATION_DUMMY_ACTION);
		// With request code 0 and FLAG_UPDATE_CURRENT, the PendingIntent is reused and its extras
		// are replaced by the latest notification's type and id, matching the single replaced
		// notification.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static PendingIntent createDeleteIntent(Context context) {
		Intent intent = new Intent(context, NotificationDismissedReceiver.class);
		intent.putExtra(EXTRA_NOTIFICATION_ID, NOTIFICATION_ID);
		
		// On dismissal the broadcast goes to NotificationDismissedReceiver, which resets the
		// unread counter.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	private static int getAndIncrementUnreadNotifications() {
		int unreads = Controllers.settings.getInt(Setting.NOTIFICATIONS_UNREAD, 0);
		unreads++;
		Controllers.settings.put(Setting.NOTIFICATIONS_UNREAD, unreads);
		return unreads;
	}
	
	private static Bitmap getLargeIcon(Context context) {
		if (mLargeIconCached == null) {
			mLargeIconCached = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_eschool_large);
		}
		return mLargeIconCached;
	}
	
	public static void checkIntentForNotification(Context context, Intent intent) {
		// Clearing the counter and navigating are checked separately: a dismiss intent carries
		// only the ID, so it clears the counter and opens nothing.
		if (intent != null && intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
			int notificationID = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
			notificationCleared(notificationID);
		}
		
		if (intent != null && intent.hasExtra(NotificationHelper.EXTRA_NOTIFICATION_TYPE) && intent.hasExtra(NotificationHelper.EXTRA_NOTIFICATION_CONTENT_ID)) {
			
			
			// Navigation needs a MainActivity context; from a receiver's context only the counter
			// is cleared.
			if (context instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) context;
				
				int type = intent.getIntExtra(NotificationHelper.EXTRA_NOTIFICATION_TYPE, -1);
				int id = intent.getIntExtra(NotificationHelper.EXTRA_NOTIFICATION_CONTENT_ID, -1);
				ESchoolApplication.LogVerbose("Notification, type: %d, id: %d", type, id);
				
				// Unknown types are ignored. The message and behaviour screens open without using
				// the content id.
				switch (type) {
				case NotificationHelper.PUSH_TYPE_HOMEWORK:
					HomeworkItemFragment.newInstance(id).addToActivity(mainActivity);
					break;
				case NotificationHelper.PUSH_TYPE_MESSAGE:
					InboxListFragment.newInstance().addToActivity(mainActivity);
					break;
				case NotificationHelper.PUSH_TYPE_NOTICE:
					NoticeItemFragment.newInstance(id).addToActivity(mainActivity);
					break;
				case NotificationHelper.PUSH_TYPE_BEHAVIOUR:
					BehaviourFragment.newInstance().addToActivity(mainActivity);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private static void notificationCleared(int notificationId) {
		// The whole counter is cleared whatever the ID, since every notification uses
		// NOTIFICATION_ID.
		Controllers.settings.clear(Setting.NOTIFICATIONS_UNREAD);
	}
	
	public interface SetupNotificationsCallbacks {
		void onSuccess(boolean gcmEnabled, boolean igetuiEnabled);
		void onFailure();
	}
}
