/*
 * Builds an authenticated "getInboxMessage" request that identifies the wanted inbox message by a
 * single numeric id.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class GetInboxMessageRequest extends AuthenticatedJsonRequest {

    public int id;

    public GetInboxMessageRequest(int id) {
        super("getInboxMessage");
        this.id = id;
    }

}
