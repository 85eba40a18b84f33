/*
 * Takes a single notice from the reply and, on arrival, hands it to the notices controller to be
 * saved or updated.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Notice;

public class GetNoticeResponse extends JsonResponse {
	public Notice data;
	
	@Override
	public void onReceive(JsonRequest request) {
		Controllers.notices.saveOrUpdate(data);
	}
}
