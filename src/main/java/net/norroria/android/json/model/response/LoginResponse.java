/*
 * Stores the login token and role in settings. When the reply embeds a children list, it passes
 * the same request on to ListChildrenResponse, which clears and refills the stored children.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Setting;

public class LoginResponse	extends JsonResponse {
	public String					token;
	public int						role;
	public ListChildrenResponse		children;
	 
	@Override
	public void onReceive(JsonRequest request) {
		Controllers.settings.put(Setting.LOGIN_TOKEN, token);
		Controllers.settings.put(Setting.LOGIN_ROLE, role);
		
		if (children != null) {
			children.onReceive(request);
		}
	}
}
