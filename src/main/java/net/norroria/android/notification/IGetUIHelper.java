/*
 * Registers the IGetUI client ID with the backend and switches the SDK's push service on and off.
 * The ID is not produced here: IGetUIBroadcastReceiver writes it to settings.
 * registerIGetUIClientIDOnServer either submits an ID that is already stored, or starts the
 * service and polls settings on a background task until the ID appears or the timeout passes.
 * startIGetUIService initializes the SDK at most once per process, guarded by a static flag, and
 * turns push on at every call. Unregistering turns push off before the server delete.
 */
package net.norroria.android.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;

import java.util.Date;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Setting;

public class IGetUIHelper {
	
	// max 10 seconds to wait for Client ID
	private static final int WAIT_FOR_ID_POLL_INTERVAL_MILLIS = 500;
	/**
	 * With a 500 ms interval this allows roughly 20 checks of settings before the wait gives up.
	 */
	private static final int WAIT_FOR_ID_POLL_TIMEOUT_MILLIS = 10000;
	
	/**
	 * Static, so it lasts as long as the process; initialize is skipped after the first start
	 * until the process restarts.
	 */
	private static boolean sServiceInitialized = false;
	
	public static void registerIGetUIClientIDOnServer(final Context context, final RegisterForIGetUICallbacks callbacks) {
		final JsonResponseHandler<JsonResponse> responseHandler = new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
			@Override
			public void OnSuccess(JsonResponse result) {
				// Push is turned on again once the server has the ID; this repeats only
				// turnOnPush, because the flag skips initialize.
				startIGetUIService(context);
				if (callbacks != null) callbacks.onSuccess();
			}
			@Override
			public void OnFailure(String message, Throwable exception) {
				if (callbacks != null) callbacks.onFailure(message);
			}			
		};
		
		String clientID = getClientID();
		if (TextUtils.isEmpty(clientID)) {
			ESchoolApplication.LogDebug("Couldn't register IGetUI ClientID on server yet. Waiting for ID");
			
			waitForGetClientID(context, new RegisterForIGetUICallbacks() {
				
				@Override
				public void onSuccess() {
					// The ID is read again from settings because waitForGetClientID reports only
					// success, not the value.
					String clientID = getClientID();
					ESchoolApplication.LogDebug("Registering newly received client ID %s", clientID);
					JsonRequests.submitIGetUIDeviceToken(context, clientID, responseHandler);
				}
				
				@Override
				public void onFailure(String message) {
					if (callbacks != null) callbacks.onFailure(message);
				}
			});
			
		} else {
			// IGetui has already confirmed a client ID, so register it on the server
			JsonRequests.submitIGetUIDeviceToken(context, clientID, responseHandler);
		}
		
		
	}
	
	private static void waitForGetClientID(final Context context, final RegisterForIGetUICallbacks callbacks) {
		// The service is started first so the SDK can deliver an ID to the receiver while the loop
		// below polls for it.
		startIGetUIService(context);
		
		new AsyncTask<Void, Void, Void>() {		
			private boolean mClientIDReceived = false;
			@Override
			protected Void doInBackground(Void... params) {
				long start = new Date().getTime();
				// This is the same as now - start < timeout: with start at 1000 ms the loop ends
				// at 11000 ms. Only null keeps it waiting, so a stored empty string ends the wait
				// as success.
				while (new Date().getTime() - WAIT_FOR_ID_POLL_TIMEOUT_MILLIS < start) {
					if (getClientID() == null) {
						try {
							Thread.sleep(WAIT_FOR_ID_POLL_INTERVAL_MILLIS);
						} catch (InterruptedException e) {
							// An interrupt is only logged and the loop goes on; the timeout still
							// ends it.
							ESchoolApplication.LogWarn(e, "InterruptedException");
						}
					} else {
						mClientIDReceived = true;
						break;
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread after doInBackground, so the flag set
				// there is read here and the callbacks run on the main thread.
				if (mClientIDReceived) {
					callbacks.onSuccess();
				} else {
					callbacks.onFailure("Couldn't get ClientID");
				}
			}
			
		}.execute();
	}
	
	public static void unregisterIGetUIClientOnServer(final Context context, final RegisterForIGetUICallbacks callbacks) {
		// Push is turned off before the ID check, so it stops even when no ID is known and failure
		// is reported.
		stopIGetUIService(context);
		final String clientID = getClientID();
		if (TextUtils.isEmpty(clientID)) {
			ESchoolApplication.LogDebug("Couldn't unregister IGetUI ClientID on server, because no client ID is known");
			if (callbacks != null) callbacks.onFailure("Unknown ClientID");
		} else {
			JsonRequests.deleteIGetUIDeviceToken(context, clientID, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
				
				@Override
				public void OnSuccess(JsonResponse result) {
					if (callbacks != null) callbacks.onSuccess();
				}
				
				@Override
				public void OnFailure(String message, Throwable exception) {
					if (callbacks != null) callbacks.onFailure(message);
				}
			});
		}
	}
	
	private static String getClientID() {
		return Controllers.settings.getString(Setting.IGETUI_CLIENT_ID, null);
	}
	
	public static void startIGetUIService(Context context) {
		Context app = context.getApplicationContext();
		
		if (!sServiceInitialized) {
			sServiceInitialized = true;
			PushManager.getInstance().initialize(app);
		}
		
		PushManager.getInstance().turnOnPush(app);
	}
	
	public static void stopIGetUIService(Context context) {
		PushManager.getInstance().turnOffPush(context.getApplicationContext());
	}
	
	public interface RegisterForIGetUICallbacks {
		void onSuccess();
		void onFailure(String message);
	}
}
