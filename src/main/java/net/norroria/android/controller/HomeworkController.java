/*
 * Homework queries on the base DAO: the newest entries overall, one class's entries, and deletion
 * by class. Failures are logged and give an empty array, or do nothing in the delete case.
 */
package net.norroria.android.controller;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.model.Homework;

public class HomeworkController extends BaseController<Homework> {

	public HomeworkController() {
		super(Homework.class);
	}

	/** Get 3 most recent homework assignments */
	public Homework[] getNewestThree() {
		Homework[] homeworks;
		try {
			// Sorts descending on timestamp with a limit of 3, so a table with fewer than three
			// rows gives a shorter array.
			homeworks = getDao().queryBuilder().orderBy("timestamp", false).limit(3L).query().toArray(new Homework[0]);
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			homeworks = new Homework[0];
		}

		return homeworks;
	}

	/** Get homework from one class, newest first */
	public Homework[] getWithClassId(int classId) {
		Homework[] homeworks;
		try {

			QueryBuilder<Homework, Integer> qb = getDao().queryBuilder();
			// The where clause is attached to qb, so the orderBy chained afterwards still applies
			// to this filtered query.
			qb.where().eq("classId", classId);

			homeworks = qb.orderBy("timestamp", false).query()
					.toArray(new Homework[0]);

		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			homeworks = new Homework[0];
		}

		return homeworks;
	}

	public void clearWithClassId(int classId) {
		try {
			DeleteBuilder<Homework, Integer> db = getDao().deleteBuilder();
			// Deletes only rows whose classId matches; rows for other classes stay.
			db.where().eq("classId", classId);
			db.delete();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
	}

}
