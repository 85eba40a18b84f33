/*
 * Carries today's lunch entry: id, timestamp, editor, date and content. Its receive hook is empty,
 * so nothing is stored on arrival.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;

public class GetTodayLunchResponse extends JsonResponse {
	public GetTodayLunchData	data;
	
	@Override
	public void onReceive(JsonRequest request) {
	}
		
	public static class GetTodayLunchData {
		public int 		id;
		public long		timestamp;
		public String	editor;
		public String	date;
		public String	content;
	}
}
