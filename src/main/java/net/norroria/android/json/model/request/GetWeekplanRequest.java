/*
 * Builds an authenticated "getWeekplan" request for a class id, which is boxed so callers may pass
 * null.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class GetWeekplanRequest extends AuthenticatedJsonRequest {

    public final Integer classId;

    public GetWeekplanRequest(Integer classId) {
        super("getWeekplan");
        this.classId = classId;
    }

}
