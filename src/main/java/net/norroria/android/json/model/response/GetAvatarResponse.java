/*
 * Carries one image string from the reply and defines no receive handling of its own.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.json.model.JsonResponse;

public class GetAvatarResponse extends JsonResponse {
	public String image;
}
