/*
 * Builds an authenticated "sendMessage" request whose recipient ids are taken from a set of Person
 * objects.
 */
package net.norroria.android.json.model.request;

import java.util.Set;

import net.norroria.android.json.model.AuthenticatedJsonRequest;
import net.norroria.android.model.Person;

public class SendMessageRequest extends AuthenticatedJsonRequest {

    public final String[] recipient;
    public final String subject;
    public final String body;

    public SendMessageRequest(Set<Person> recipients, String subject, String body) {
        super("sendMessage");
        // The array is sized from the set, so an empty set gives an empty recipient array, and a
        // null set throws.
        recipient = new String[recipients.size()];

        int i = 0;
        // Ids are written in the set's iteration order, each converted to its decimal string.
        for (Person person : recipients) {
            recipient[i++] = Integer.toString(person.id);
        }

        this.subject = subject;
        this.body = body;
    }

}
