/*
 * Builds an authenticated "reportTruant" request that carries only the final id of the student
 * being reported.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class ReportTruantRequest extends AuthenticatedJsonRequest {

    public final int studentId;

    public ReportTruantRequest(int studentId) {
        super("reportTruant");
        this.studentId = studentId;
    }

}
