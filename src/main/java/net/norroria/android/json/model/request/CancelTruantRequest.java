/*
 * Builds an authenticated "cancelTruant" request that carries only the id of the report to cancel,
 * fixed at construction.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class CancelTruantRequest extends AuthenticatedJsonRequest {

    public final int reportId;

    public CancelTruantRequest(int reportId) {
        super("cancelTruant");
        this.reportId = reportId;
    }

}
