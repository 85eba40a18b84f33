// Stand-in for Google Cloud Messaging (play-services-gcm), not served by any registry this build uses.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** A new registration id; fails as the real one does when Play services are missing. */
    public String register(String... senderIds) throws IOException {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS)
            throw new IOException("SERVICE_NOT_AVAILABLE");
        // Makes the id locally; the real register gets it from the messaging servers.
        return "gcm-" + senderIds[0] + "-" + UUID.randomUUID();
    }
}
