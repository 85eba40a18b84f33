/*
 * On arrival, stores the user's own profile data through the selfInfo controller.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.SelfInfo;

public class GetSelfInfoResponse extends JsonResponse {
	public SelfInfo	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		// A reply without data leaves the stored self info as it was instead of overwriting it.
		if (data != null) {
			Controllers.selfInfo.set(data);
		}
	}
}
