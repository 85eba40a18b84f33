/*
 * Builds an authenticated "getNotice" request that identifies the wanted notice by a single
 * numeric id.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class GetNoticeRequest extends AuthenticatedJsonRequest {

    public int id;

    public GetNoticeRequest(int id) {
        super("getNotice");
        this.id = id;
    }

}
