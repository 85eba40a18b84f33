package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Message;

public class ListInboxResponse extends JsonResponse {
	public Message[] data;
	
	@Override
	public void onReceive(JsonRequest request) {
		// Null data changes nothing, including the stored timestamp.
		if (data != null) {
			long	latestTimestamp = 0;
			
			for (Message msg : data) {
				msg.folderId = 1;
				// The newest timestamp is stored per response class. An empty array stores 0.
				latestTimestamp = Math.max(msg.timestamp, latestTimestamp);
			}
			Controllers.messages.saveOrUpdate(data);
			
			Controllers.settings.setTimestampLastUpdatedFor(getClass(), latestTimestamp);
		}
	}
}
