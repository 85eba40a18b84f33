/*
 * Saves a batch of inbox messages into the inbox folder and moves the stored last-updated
 * timestamp forward to the newest message timestamp seen.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Message;
import net.norroria.android.model.Setting;

public class ListInboxResponse extends JsonResponse {
	public Message[] data;
	
	@Override
	public void onReceive(JsonRequest request) {
		if (data != null) {
			// Starts from the stored value, or 0 if none is stored. For example, a stored 100 with
			// messages at 90 and 150 gives 150, while messages all older than 100 keep 100.
			long	latestTimestamp = Controllers.settings.getLong(Setting.INBOX_LAST_UPDATED_TIMESTAMP, 0);
			
			for (Message msg : data) {
				msg.folderId = Message.FOLDER_INBOX;
				// The newest timestamp is stored for ListInboxRequest. An empty array keeps the stored one.
				latestTimestamp = Math.max(msg.timestamp, latestTimestamp);
			}
			Controllers.messages.saveOrUpdate(data);
			
			Controllers.settings.put(Setting.INBOX_LAST_UPDATED_TIMESTAMP, latestTimestamp);
		}
	}
}
