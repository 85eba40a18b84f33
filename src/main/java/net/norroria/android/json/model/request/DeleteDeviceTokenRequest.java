/*
 * Builds an authenticated "deleteDeviceToken" request that sends a device-type code and a device
 * token.
 */
package net.norroria.android.json.model.request;

import com.google.gson.annotations.SerializedName;

import net.norroria.android.json.model.AuthenticatedJsonRequest;
import net.norroria.android.json.model.JsonRequests;

public class DeleteDeviceTokenRequest extends AuthenticatedJsonRequest {

    public final int type;

    @SerializedName("deviceToken")
    public final String deviceToken;

    public DeleteDeviceTokenRequest(JsonRequests.DeviceType type, String deviceToken) {
        super("deleteDeviceToken");
        // Only the enum's numeric typeId is stored, so a null type throws NullPointerException
        // here.
        this.type = type.typeId;
        this.deviceToken = deviceToken;
    }

}
