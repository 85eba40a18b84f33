package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Message;

public class GetInboxMessageResponse extends JsonResponse {
	public Message data;
	
	@Override
	public void onReceive(JsonRequest request) {
		if (data != null) {
			// Messages fetched one by one go into the inbox folder, the same folder ListInboxResponse
			// uses.
			data.folderId = Message.FOLDER_INBOX;
		}
		Controllers.messages.saveOrUpdate(data);
	}
}
