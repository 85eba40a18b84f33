/*
 * Registers the device with Google Cloud Messaging and keeps the resulting registration ID in app
 * settings once the backend has accepted it. checkPlayServices decides whether GCM can be tried at
 * all. registerForGcm gets an ID on a background task, posts back to the calling thread to submit
 * it to the server, and only on server success stores the ID together with the current app
 * version. getRegistrationId treats a stored ID saved under a different app version as gone and
 * clears it, so isRegisteredForGcm then reports false. unregisterForGcm clears the local ID before
 * asking the server to delete it.
 */
package net.norroria.android.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Setting;
import net.norroria.android.ui.BaseActivity;

public class GcmHelper {
	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request code for the Play Services error dialog; the activity gets the dialog's result in
     * onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Returns true only for SUCCESS. A recoverable error shows the fix-up dialog only when asked
	 * and when the context is a BaseActivity, and a non-recoverable one is only logged; both
	 * return false.
	 */
	public static boolean checkPlayServices(Context cont, boolean showDialogIfRecoverableError) {
	    boolean isAvailable = false;
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(cont.getApplicationContext());
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	if (showDialogIfRecoverableError && cont instanceof BaseActivity) {
	        		GooglePlayServicesUtil.getErrorDialog(resultCode, (BaseActivity)cont, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        	}
	        } else {
	            ESchoolApplication.LogError("GCM: This device is not supported.");
	        }
	    } else {
	    	isAvailable = true;
	    }
	    return isAvailable;
	}
	
	public static boolean isRegisteredForGcm() {
		return (!TextUtils.isEmpty(getRegistrationId()));
	}
	
	public static void registerForGcm(final Context context, final RegisterForGcmCallbacks callbacks) {
		ESchoolApplication.LogDebug("GCM Helper: registerForGcm");
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the main thread; the server request and all callbacks run there.
		final Handler handler = new Handler();
		
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		new AsyncTask<Void,Void,Void>() {
			@Override
			protected Void doInBackground(Void ... params) {
	    		try {        			
	    			// register blocks on network I/O, which is why it runs in doInBackground.
	    			final String regid = gcm.register(SENDER_ID);
	    			ESchoolApplication.LogInfo("GCM Helper: Registered for ID: %s", regid);
	    			
	    			handler.post(new Runnable() {
		    			@Override
		    			public void run() {	    				
		    				JsonRequests.submitGCMDeviceToken(context, regid, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
								@Override
		    					public void OnSuccess(JsonResponse response) {		    				
		    						// The ID and app version are saved only after the server
		    						// accepts the token, so a failed submission leaves nothing
		    						// stored and a later call registers again.
		    						Controllers.settings.put(Setting.GCM_REGISTRATION_ID,  regid);
		    						Controllers.settings.put(Setting.GCM_LATEST_APP_VERSION, ESchoolApplication.getVersionNumber());
		    						callbacks.onSuccess();	    						
		    					}
		    					@Override
		    					public void OnFailure(String message, Throwable exception) {
		    						ESchoolApplication.LogWarn(exception, "GCM Helper: OnFailure");
		    						callbacks.onFailure(message);
		    					}			
		    				});
		    			}		    			
		    		});
	    			
	    		} catch (final IOException ex) {
	    			// The SERVICE_NOT_AVAILABLE case is logged at info level and the rest as
	    			// warnings, but both still report failure to the callbacks below.
	    			if ("SERVICE_NOT_AVAILABLE".equals(ex.getMessage())) {
	    	            ESchoolApplication.LogInfo("GCM Helper: GCM not available");
	    	        } else {
	    	            ESchoolApplication.LogWarn(ex, "GCM Helper: IOException");
	    	        }
	    			handler.post(new Runnable() {
		    			@Override
		    			public void run() {
		    				callbacks.onFailure(ex.getLocalizedMessage());
		    			}		    			
		    		});
	    		}
				return null;
			}
		}.execute();
	}
	
	public static void unregisterForGcm(final Context context, final RegisterForGcmCallbacks callbacks) {
		ESchoolApplication.LogDebug("GCM Helper: unregisterForGcm");
		// getRegistrationId may clear an ID saved under an older app version and return null, in
		// which case nothing is sent to the server and success is reported.
		final String registrationId = getRegistrationId();		
		if (TextUtils.isEmpty(registrationId)) {
			if (callbacks != null) callbacks.onSuccess();
		} else {
			// The local ID is cleared before the delete request, so the device counts as
			// unregistered locally even if the server call then fails.
			Controllers.settings.clear(Setting.GCM_REGISTRATION_ID);
			JsonRequests.deleteGCMDeviceToken(context, registrationId, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {			
				@Override
				public void OnSuccess(JsonResponse result) {
					if (callbacks != null) callbacks.onSuccess();
				}			
				@Override
				public void OnFailure(String message, Throwable exception) {
					ESchoolApplication.LogWarn(exception, message);
					if (callbacks != null) callbacks.onFailure(message);
				}
			});
		}
	} 
	
	private static String getRegistrationId() {
		String registrationId = Controllers.settings.getString(Setting.GCM_REGISTRATION_ID, null);
		if (TextUtils.isEmpty(registrationId)) {
			ESchoolApplication.LogInfo("GCM Helper: Registration not found.");
			registrationId = null;
		} else { 
		    // The Integer.MIN_VALUE default means a missing saved version never matches. For
		    // example, saved version 5 with current version 6 clears the ID, stores 6 and returns
		    // null.
		    int registeredVersion = Controllers.settings.getInt(Setting.GCM_LATEST_APP_VERSION, Integer.MIN_VALUE);
		    int currentVersion = ESchoolApplication.getVersionNumber();
		    if (registeredVersion != currentVersion) {
		    	Controllers.settings.clear(Setting.GCM_REGISTRATION_ID);
		    	Controllers.settings.put(Setting.GCM_LATEST_APP_VERSION, currentVersion);
		        ESchoolApplication.LogInfo("GCM Helper: App version changed.");
		        registrationId = null;
		    }
		}
		return registrationId;
	}

	public interface RegisterForGcmCallbacks {
		void onSuccess();
		void onFailure(String message);
	}
}
