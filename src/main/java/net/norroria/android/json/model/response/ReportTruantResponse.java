/*
 * Carries an integer reportId from the reply. Its receive hook is empty, so nothing is stored.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;

public class ReportTruantResponse extends JsonResponse {
	public int reportId;
	
	@Override
	public void onReceive(JsonRequest request) {
	}
}
