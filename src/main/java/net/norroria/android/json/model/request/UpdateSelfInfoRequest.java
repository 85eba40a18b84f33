/*
 * Builds an authenticated "updateSelfInfo" request holding the user's editable profile fields.
 */
package net.norroria.android.json.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import net.norroria.android.Helpers;
import net.norroria.android.json.model.AuthenticatedJsonRequest;

/**
 * All values are final and set once in the constructor; the birth date is turned into a string
 * there and the other fields are stored as given.
 */
public class UpdateSelfInfoRequest extends AuthenticatedJsonRequest {

    public final String address;
    public final String city;

    /**
     * The SerializedName pins the JSON key to "dateOfBirth" even if the field is renamed.
     */
    @SerializedName("dateOfBirth")
    public final String dateOfBirth;

    public final String email;
    public final String firstname;
    public final String gender;
    public final String mobile;
    public final String telephone;
    public final String zipcode;

    /**
     * Eight of the nine parameters are Strings, so swapped arguments still compile; callers must
     * keep this order.
     */
    public UpdateSelfInfoRequest(String address, String city, Date dateOfBirth, String email, String firstname,
                                 String gender, String mobile, String telephone, String zipcode) {
        super("updateSelfInfo");
        this.address = address;
        this.city = city;
        // A null birth date stays null; otherwise the result of Helpers.formatTimestampDateForJson
        // is stored in its toString form.
        this.dateOfBirth = (dateOfBirth != null) ? Helpers.formatTimestampDateForJson(dateOfBirth).toString() : null;
        this.email = email;
        this.firstname = firstname;
        this.gender = gender;
        this.mobile = mobile;
        this.telephone = telephone;
        this.zipcode = zipcode;
    }

}
