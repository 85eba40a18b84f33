/*
 * Carries the credentials of a "login" request, passing that name up to JsonRequest, and offers
 * sha1, which hashes a text's UTF-8 bytes with SHA-1 and returns the digest as lowercase
 * hexadecimal.
 */
package net.norroria.android.json.model.request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.norroria.android.json.model.JsonRequest;

public class LoginRequest extends JsonRequest {

    public final String username;
    public final String password;

    public LoginRequest(String username, String password) {
        super("login");
        this.username = username;
        this.password = password;
    }

    public static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each of the 20 digest bytes becomes exactly two hex digits, so the result is always
            // 40 characters long. %02x keeps a leading zero, so byte 0x0a gives "0a", and a
            // negative byte is printed unsigned, so -1 gives "ff".
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
