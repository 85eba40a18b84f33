/*
 * Receives broadcasts from the IGetUI push SDK and branches on the integer "action" extra. For the
 * payload action, the bytes become a string that NotificationHelper parses as JSON and shows as a
 * notification. For the client ID action, the ID is written to settings when it differs from the
 * stored one; IGetUIHelper polls that setting and sends it to the server. The remaining actions
 * are only logged.
 */
package net.norroria.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.controller.Controllers;
import net.norroria.android.model.Setting;

public class IGetUIBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		
		case 10001:
			ESchoolApplication.LogVerbose("IgetUI GET_MSG_DATA, %s", bundle);
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset; the text must be a JSON
				// object with type, id and message fields, or sendNotificationFromString logs it
				// and shows nothing.
				String data = new String(payload);
				NotificationHelper.sendNotificationFromString(context, data);
				
				ESchoolApplication.LogVerbose("IgetUI GET_MSG_DATA payload: %s", data);
			}
			
			break;

		case 10002:
			String cid = bundle.getString("clientid");
			ESchoolApplication.LogVerbose("IgetUI GET_CLIENTID, %s", cid);
			String oldClientID = Controllers.settings.getString(Setting.IGETUI_CLIENT_ID, null);
			// When no ID is stored yet, equals against null is false, so the first received ID is
			// always saved; an unchanged ID causes no settings write.
			if (!cid.equals(oldClientID)) {
				Controllers.settings.put(Setting.IGETUI_CLIENT_ID, cid);
				ESchoolApplication.LogDebug("IgetUI New Client ID saved: %s", cid);
			}
			
			break;

		case 10006:
			ESchoolApplication.LogVerbose("IgetUI THIRDPART_FEEDBACK, %s", bundle);
	        
			break;

		case 10007:
			boolean online = bundle.getBoolean("onlineState");
			ESchoolApplication.LogVerbose("IgetUI GET_SDKONLINESTATE, %s", online);
	        
			break;
			
		case 10008:
			int pid = bundle.getInt("pid");
			ESchoolApplication.LogVerbose("IgetUI GET_SDKSERVICEPID, %d", pid);

			break;
			
		default:
			ESchoolApplication.LogVerbose("IgetUI onReceive() action=%d, bundle=%s", bundle.getInt("action"), bundle);
			break;
		}

	}

}
