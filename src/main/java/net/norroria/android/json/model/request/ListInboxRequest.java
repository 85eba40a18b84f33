/*
 * Builds an authenticated "listInbox" request that carries a timestamp, taken from the caller or
 * from stored settings.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.AuthenticatedJsonRequest;
import net.norroria.android.model.Setting;

public class ListInboxRequest extends AuthenticatedJsonRequest {

    public final Long timestamp;

    public ListInboxRequest(Long timestampAfter) {
        super("listInbox");
        // If no timestamp is given, the saved INBOX_LAST_UPDATED_TIMESTAMP setting is read, with 0
        // passed as its default.
        if (timestampAfter == null)
            timestamp = Controllers.settings.getLong(Setting.INBOX_LAST_UPDATED_TIMESTAMP, 0);
        else
            timestamp = timestampAfter;
    }

}
