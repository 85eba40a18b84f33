/*
 * Replaces the stored children with the received list. The table is cleared first, so afterwards
 * only the children in this reply remain.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Child;

public class ListChildrenResponse extends JsonResponse {
	public Child[]	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		Controllers.children.clearTable();
		Controllers.children.saveOrUpdate(data);
	}
}
