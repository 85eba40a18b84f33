/*
 * Builds an authenticated "replyMessage" request from an existing Message and new body text.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.AuthenticatedJsonRequest;
import net.norroria.android.model.Message;

public class ReplyMessageRequest extends AuthenticatedJsonRequest {

    public final String[] recipient;
    public final int msgId;
    public final String subject;
    public final String body;

    public ReplyMessageRequest(Message message, String body) {
        super("replyMessage");
        // The original sender becomes the only recipient, held as a one-element string array.
        this.recipient = new String[]{Integer.toString(message.senderId)};
        this.msgId = message.id;
        // For example, the subject "Trip" becomes "RE: Trip"; replying to a reply stacks another
        // prefix.
        this.subject = String.format("RE: %s", message.subject);
        this.body = body;
    }

}
