/*
 * Replaces the stored class names with the received list. Clearing first means classes missing
 * from this reply are removed.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.ChildClass;

public class ListClassNamesResponse extends JsonResponse {
	public ChildClass[]	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		Controllers.childClasses.clearTable();
		Controllers.childClasses.saveOrUpdate(data);
	}
}
