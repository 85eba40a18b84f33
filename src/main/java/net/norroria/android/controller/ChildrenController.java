/*
 * Child-table access that adds one query: the children whose classId equals a given school class's
 * id. Query failures are logged and yield an empty list.
 */
package net.norroria.android.controller;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.model.Child;
import net.norroria.android.model.interfaces.SchoolClass;

public class ChildrenController extends BaseController<Child> {

	public ChildrenController() {
		super(Child.class);
	}

	public List<Child> getInClass(SchoolClass c) {
		List<Child> ret;
		try {
			QueryBuilder<Child, Integer> queryBuilder = getDao()
					.queryBuilder();
			// c must not be null, because c.getId() is read before the query runs.
			ret = queryBuilder.where()
					.eq("classId", c.getId()).query();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			e.printStackTrace();
			ret = new ArrayList<Child>();
		}

		return ret;
	}

}
