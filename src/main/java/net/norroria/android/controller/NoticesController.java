/*
 * Notice access that adds a newest-first preview of at most three items; errors yield an empty
 * array.
 */
package net.norroria.android.controller;

import java.sql.SQLException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.model.Notice;

public class NoticesController extends BaseController<Notice> {

	public NoticesController() {
		super(Notice.class);
	}

	/** Get three most recent notices qv. timestamp */
	public Notice[] getNewestThree() {
		Notice[] notices;
		try {
			notices = getDao().queryBuilder().orderBy("timestamp", false).limit(3L).query().toArray(new Notice[0]);
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			notices = new Notice[0];
		}
		return notices;
	}

}
