/*
 * Refreshes stored persons for one type and class. It clears the matching rows, stamps each
 * received person with the request's type, also sets the request's class id for parents and
 * students, and then saves them.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.json.model.request.ListPersonsRequest;
import net.norroria.android.model.Person;

public class ListPersonsResponse extends JsonResponse {
	public Person[]	data;
	
	@Override
	public void onReceive(JsonRequest request) {
		final ListPersonsRequest req = (ListPersonsRequest) request;

		// Diagnostic logging of the request, its type and class id, and the persons controller.
		ESchoolApplication.LogInfo("Request: %s", request);
		ESchoolApplication.LogInfo("Request: %s", req);
		ESchoolApplication.LogInfo("Request: %d", req.type);
		ESchoolApplication.LogInfo("Request: %d", req.classId);
		ESchoolApplication.LogInfo("CP: %s", Controllers.persons);

		// Clearing happens even when data is null, so a reply without data empties that type and
		// class.
		Controllers.persons.clearWithTypeAndClassId(req.type, req.classId);
		if (data != null) {
			for (Person person : data) {
				// The type comes from the request, not the reply, and overwrites whatever the JSON
				// held.
				person.type = req.type;
			}
			
			// only parents and students are tied to the requested class
			if (req.type == Person.TYPE_PARENT || req.type == Person.TYPE_STUDENT) {
				for (Person person : data) {
					person.classId = req.classId;
				}
			}
			
			Controllers.persons.saveOrUpdate(data);
		}
	}
}
