/*
 * Builds an authenticated "getAvatar" request that asks for the avatar of the user with the given
 * uid.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class GetAvatarRequest extends AuthenticatedJsonRequest {

    public int uid;

    public GetAvatarRequest(int uid) {
        super("getAvatar");
        this.uid = uid;
    }

}
