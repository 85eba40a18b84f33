/*
 * Bundles three nested list replies (homework, notices and inbox) into one response and saves each
 * part separately on arrival. The nested onReceive methods are not called, so no table is cleared
 * first.
 */
package net.norroria.android.json.model.response;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.JsonRequest;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Message;

public class LatestNewsResponse extends JsonResponse {
	public ListHomeworkResponse		homework;
	public ListNoticeResponse		notices;
	public ListInboxResponse		inbox;
	
	@Override
	public void onReceive(JsonRequest request) {
		// Each part is saved only when it is present, marked success and holds data, so a failed
		// part does not stop the others.
		if (homework != null && homework.success && homework.data != null) {
			Controllers.homework.saveOrUpdate(homework.data);
		}
		
		if (notices != null && notices.success && notices.data != null) {
			Controllers.notices.saveOrUpdate(notices.data);
		}
		
		if (inbox != null && inbox.success && inbox.data != null) {
			// As in ListInboxResponse, inbox messages are put in the inbox folder before saving,
			// but the stored inbox timestamp is not changed here.
			for (Message msg : inbox.data) {
				msg.folderId = Message.FOLDER_INBOX;
			}
			Controllers.messages.saveOrUpdate(inbox.data);
		}
	}
}
