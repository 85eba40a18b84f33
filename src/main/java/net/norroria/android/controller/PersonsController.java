/*
 * Queries and deletes Person rows filtered by type, and also by class for the types tied to a
 * class. Failures are logged; the query then returns an empty array and the delete does nothing.
 */
package net.norroria.android.controller;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.model.ChildClass;
import net.norroria.android.model.Person;
import net.norroria.android.model.PersonType;

public class PersonsController extends BaseController<Person> {

	public PersonsController() {
		super(Person.class);
	}

	public Person[] getPersonsOfTypeAndClass(PersonType pt, ChildClass c) {
		Person[] persons;
		try {
			QueryBuilder<Person, Integer> qb = getDao().queryBuilder();
			Where<Person, Integer> where = qb.where();
			// c is only read for parents and students, so other types may pass a null class.
			int type = pt.getId();
			where.eq("type", type);
			// parents and students are bound to a class
			if (type == Person.TYPE_PARENT || type == Person.TYPE_STUDENT) {
				where.and().eq("classId", c.id);
			}

			// The result is every matching row, with no ordering applied.
			persons = qb.query().toArray(new Person[0]);
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLExcetion");
			persons = new Person[0];
		}

		return persons;
	}
	
	/**
	 * A null classId deletes every person of that type regardless of class, and a non-null one
	 * limits deletion to that class. Here the caller decides whether the class filter applies,
	 * whereas the query method decides it from the type.
	 */
	public void clearWithTypeAndClassId(int type, Integer classId) {
		try {
			DeleteBuilder<Person, Integer> db = getDao().deleteBuilder();
			Where<Person, Integer> where = db.where();
			where.eq("type", type);
			if(classId != null) {
				where.and().eq("classId", classId);
			}		
			db.delete();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLExcetion");
		}
	}
	
}
