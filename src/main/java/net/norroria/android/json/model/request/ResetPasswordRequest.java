/*
 * Builds a "resetPassword" request on the plain JsonRequest base, carrying only the account email
 * address.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.JsonRequest;

public class ResetPasswordRequest extends JsonRequest {

    public String email;

    public ResetPasswordRequest(String email) {
        super("resetPassword");
        this.email = email;
    }
}
