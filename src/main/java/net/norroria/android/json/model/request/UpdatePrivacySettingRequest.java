/*
 * Builds an authenticated "updatePrivacySetting" request holding three boolean flags that choose
 * whether address, email and telephone are hidden.
 */
package net.norroria.android.json.model.request;

import com.google.gson.annotations.SerializedName;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class UpdatePrivacySettingRequest extends AuthenticatedJsonRequest {

    /**
     * Each SerializedName matches its field name, so the JSON keys stay fixed even if a field is
     * renamed.
     */
    @SerializedName("hideAddress")
    public boolean hideAddress;

    @SerializedName("hideEmail")
    public boolean hideEmail;

    @SerializedName("hideTelephone")
    public boolean hideTelephone;

    /**
     * Every flag must be given on each call; there is no partial update of only one setting.
     */
    public UpdatePrivacySettingRequest(boolean hideAddress, boolean hideEmail, boolean hideTelephone) {
        super("updatePrivacySetting");
        this.hideAddress = hideAddress;
        this.hideEmail = hideEmail;
        this.hideTelephone = hideTelephone;
    }

}
