/*
 * Builds a "checkNewVersion" request on the plain JsonRequest base, not the authenticated one,
 * carrying the caller's version and a type field preset to 2.
 */
package net.norroria.android.json.model.request;

import net.norroria.android.json.model.JsonRequest;

public class CheckNewVersionRequest extends JsonRequest {

    public int type = 2;
    public int version;

    public CheckNewVersionRequest(int version) {
        super("checkNewVersion");
        this.version = version;
    }

}
