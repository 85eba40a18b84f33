/*
 * Builds an authenticated "addFeedback" request that carries one field: the feedback text passed
 * in as body.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class AddFeedbackRequest extends AuthenticatedJsonRequest {

    public String body;

    public AddFeedbackRequest(String body) {
        super("addFeedback");
        this.body = body;
    }

}
