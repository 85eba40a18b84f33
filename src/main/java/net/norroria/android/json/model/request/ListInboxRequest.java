package net.norroria.android.json.model.request;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class ListInboxRequest extends AuthenticatedJsonRequest {

    public final Long timestamp;

    public ListInboxRequest(Long timestampAfter) {
        super("listInbox");
        if (timestampAfter == null)
            timestamp = Controllers.settings.getLong("inbox_last_updated_timestamp", 0);
        else
            timestamp = timestampAfter;
    }

}
