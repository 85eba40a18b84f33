/*
 * Saves the received notices by insert or update without clearing first, so notices missing from
 * this reply stay stored.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Notice;

public class ListNoticeResponse extends JsonResponse {
	public Notice[]	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		Controllers.notices.saveOrUpdate(data);
	}
}
