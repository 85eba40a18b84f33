/*
 * Builds an authenticated listHomework request. A null classId makes ListHomeworkResponse clear
 * the whole homework table.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.json.model.AuthenticatedJsonRequest;

public class ListHomeworkRequest extends AuthenticatedJsonRequest {
	public Integer	classId;
	
	public ListHomeworkRequest(Integer classId) {
		super("listHomework");
		
		this.classId = classId;
	}
}
