/*
 * Message queries filtered by folder and sorted newest first, plus a short preview of the inbox.
 * Errors are logged and produce an empty array.
 */
package net.norroria.android.controller;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.model.Message;

public class MessagesController extends BaseController<Message> {

	public MessagesController() {
		super(Message.class);
	}

	/** @return 3 most recent inbox messages */
	public Message[] getNewestThreeInboxMessages() {
		Message[] messages = null;
		try {
			QueryBuilder<Message, Integer> qb = getDao().queryBuilder();
			// Message.FOLDER_INBOX limits the preview to the inbox, which yields at most three
			// messages, newest timestamp first.
			qb.where().eq("folderId", Message.FOLDER_INBOX);
			messages = qb
					.orderBy("timestamp", false)
					.limit(3L)
					.query()
					.toArray(new Message[0]);
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			messages = new Message[0];
		}
		return messages;
	}

	/** Get all messages in one folder */
	public Message[] getAllByFolderId(int folderId) {
		Message[] messages = null;
		try {
			QueryBuilder<Message, Integer> qb = getDao().queryBuilder();
			qb.where().eq("folderId", folderId);
			// No limit here, so every message in the folder is returned.
			messages = qb.orderBy("timestamp", false)
					.query().toArray(new Message[0]);
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			messages = new Message[0];
		}
		return messages;
	
	}

}
