/*
 * Builds an authenticated "listPersons" request that carries a numeric person type and an optional
 * class id, boxed so it may be null.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class ListPersonsRequest extends AuthenticatedJsonRequest {

    public final int type;

    public final Integer classId;

    public ListPersonsRequest(int type, Integer classId) {
        super("listPersons");
        this.type = type;
        this.classId = classId;
    }
}
