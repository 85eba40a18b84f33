// Stand-in for the IGetUI (Getui) push SDK's PushManager, which no registry serves.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Like the SDK, hands the app its client id (kept per install) by broadcast once push is on.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final int GET_CLIENTID = 10002;

    private boolean mInitialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        mInitialized = true;
    }

    public void turnOnPush(Context context) {
        if (!mInitialized)
            return;
        SharedPreferences prefs = context.getSharedPreferences("igexin_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            // In this stub the client id is a random dash-free UUID, made locally and kept in
            // preferences, unlike the Getui SDK, which gets its client id from Getui's service.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /** Nothing is sent until push is turned on again. */
    public void turnOffPush(Context context) {
    }
}
