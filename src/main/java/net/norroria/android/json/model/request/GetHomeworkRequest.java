/*
 * Builds an authenticated "getHomework" request that identifies the wanted homework entry by a
 * single numeric id.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class GetHomeworkRequest extends AuthenticatedJsonRequest {

    public int id;

    public GetHomeworkRequest(int id) {
        super("getHomework");
        this.id = id;
    }

}
