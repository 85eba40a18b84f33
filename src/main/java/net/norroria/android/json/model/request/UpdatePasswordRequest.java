/*
 * Builds an authenticated "updatePassword" request that never stores the raw argument in its
 * password field.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class UpdatePasswordRequest extends AuthenticatedJsonRequest {

    public final String password;

    public UpdatePasswordRequest(String password) {
        super("updatePassword");
        // The password is passed through LoginRequest.sha1 before it is stored.
        this.password = LoginRequest.sha1(password);
    }

}
