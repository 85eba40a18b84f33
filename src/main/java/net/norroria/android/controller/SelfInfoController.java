/*
 * Keeps a single SelfInfo row: set empties the table before inserting, and get returns whichever
 * row the query yields first.
 */
package net.norroria.android.controller;

import java.sql.SQLException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.model.SelfInfo;

public class SelfInfoController extends BaseController<SelfInfo> {

	public SelfInfoController() {
		super(SelfInfo.class);
	}

	public void set(SelfInfo selfInfo) {
		// Clearing first keeps at most one row; if create then fails, the table is left empty.
		clearTable();
		try {
			getDao().create(selfInfo);
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
	}

	public SelfInfo get() {
		return this.getFirst();
	}
}
