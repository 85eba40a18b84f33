/*
 * Takes a single homework item from the reply and, on arrival, passes it to the homework
 * controller to be saved or updated.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Homework;

public class GetHomeworkResponse extends JsonResponse {
	public Homework	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		Controllers.homework.saveOrUpdate(data);
	}
}
