/*
 * Builds an authenticated "listAttendancy" request that carries only the primitive, non-null id of
 * the class to list.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class ListAttendancyRequest extends AuthenticatedJsonRequest {

    public int classId;

    public ListAttendancyRequest(int classId) {
        super("listAttendancy");
        this.classId = classId;
    }

}
