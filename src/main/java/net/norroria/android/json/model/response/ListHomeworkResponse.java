/*
 * Refreshes stored homework from a listHomework reply. It clears only the requested class when
 * classId is set, or the whole table otherwise, and then saves the data.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Homework;

public class ListHomeworkResponse extends JsonResponse {
	public Homework[]	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		// The cast requires that this response only arrives for a ListHomeworkRequest; any other
		// request type throws ClassCastException.
		final ListHomeworkRequest req = (ListHomeworkRequest)request;
		if (req.classId != null) {
			Controllers.homework.clearWithClassId(req.classId);
		} else {
			Controllers.homework.clearTable();
		}
		Controllers.homework.saveOrUpdate(data);
	}
}
