/*
 * Replaces the stored teaching classes with the received list. The table is cleared first, so
 * classes missing from this reply are dropped.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.TeachingClass;

public class ListMyTeachingClassResponse extends JsonResponse {
	public TeachingClass[]	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		Controllers.teachingClasses.clearTable();
		Controllers.teachingClasses.saveOrUpdate(data);
	}
}
