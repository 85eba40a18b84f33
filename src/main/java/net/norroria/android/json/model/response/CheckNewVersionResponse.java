/*
 * Holds the reply to a version check, with a version string, text, a link and a force-update flag.
 * Its receive hook is empty, so nothing is stored on arrival.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;

public class CheckNewVersionResponse extends JsonResponse {
	public CheckNewVersionData	data;
	
	public static class CheckNewVersionData {
		public String	version;
		public String	text;
		public String	link;
		public boolean	forceToUpdate;		
	}
	
	@Override
	public void onReceive(JsonRequest request) {
	}
}
