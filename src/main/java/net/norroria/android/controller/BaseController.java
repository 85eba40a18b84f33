/*
 * Generic ORMLite data access for one model class, shared by every controller subclass. The DAO is
 * fetched lazily from the application's DatabaseHelper on first use. Operations catch
 * SQLException, log it and return an empty list, null, zero or nothing instead of throwing. A
 * second DAO typed with String ids serves tables keyed by strings, and subclasses build filtered
 * queries on top of getDao.
 */
package net.norroria.android.controller;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.database.DatabaseHelper;

public class BaseController<T> {

	// to tell the dao what kind of object it should return
	private Class<T> objectClass;
	/**
	 * Cached after the first getDao call; replaceAll also uses it directly.
	 */
	private Dao<T, Integer> dao = null;
	
	/**
	 * Same table and model class as dao, but typed for String primary keys; SettingsController
	 * looks up settings by key through it.
	 */
	private Dao<T, String> stringDao = null;

	protected Dao<T, Integer> getDao() throws SQLException {
		// The lazy lookup requires ESchoolApplication.onCreate to have set the instance.
		if (dao == null) {
			DatabaseHelper h = ESchoolApplication.getInstance()
					.getDatabaseHelper();
			dao = h.getDao(objectClass);
		}
		return dao;
	}

	protected Dao<T, String> getStringDao() throws SQLException {
		if (stringDao == null) {
			DatabaseHelper h = ESchoolApplication.getInstance()
					.getDatabaseHelper();
			stringDao = h.getDao(objectClass);
		}
		return stringDao;
	}
	
	
	public BaseController(Class<T> objectClass) {
		this.objectClass = objectClass;
	}

	public List<T> getAll() {
		List<T> ret = null;
		try {
			ret = getDao().queryForAll();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			e.printStackTrace();
		}
		// queryForAll failed, so callers get an empty list instead of null.
		if (ret == null) {
			ret = new ArrayList<T>();
		}
		return ret;
	}

	public List<T> getAllSorted(String sortColumn, boolean ascending) {
		List<T> ret = null;
		try {
			// sortColumn is a column name; passing ascending as false gives newest-first order for
			// a timestamp column.
			ret = getDao().queryBuilder().orderBy(sortColumn, ascending)
					.query();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			e.printStackTrace();
		}
		if (ret == null) {
			ret = new ArrayList<T>();
		}
		return ret;
	}

	public T getFromId(int id) {
		T b = null;
		try {
			// Returns null both when no row has this id and when the query fails.
			b = getDao().queryForId(id);
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Looks up each id separately and skips ids with no row, so the result can be shorter than the
	 * array. For ids {3, 7, 9} where 7 is missing, the list holds the rows for 3 and 9.
	 */
	public List<T> getFromIdArray(int[] ids) {
		List<T> ret = new ArrayList<T>(ids.length);
		for (int i = 0; i < ids.length; i++) {
			T item = getFromId(ids[i]);
			if (item != null) {
				ret.add(item);
			}
		}
		return ret;
	}

	public T getFirst() {
		T b = null;
		try {
			// Returns null for an empty table; this method logs but does not print the stack
			// trace.
			b = getDao().queryBuilder().queryForFirst();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
		return b;
	}

	public void saveOrUpdate(T[] ts) {
		if (ts != null) {
			// One try wraps the whole loop, so an SQLException stops at that element: earlier rows
			// stay written and later ones are not saved.
			try {
				for (T t : ts) {
					getDao().createOrUpdate(t);
				}
			} catch (SQLException e) {
				ESchoolApplication.LogError(e, "SQLException");
				e.printStackTrace();
			}
		}
	}

	public void saveOrUpdate(T t) {
		if (t != null) {
			try {
				getDao().createOrUpdate(t);
			} catch (SQLException e) {
				ESchoolApplication.LogError(e, "SQLException");
				e.printStackTrace();
			}
		}
	}

	public void delete(T t) {
		if (t != null) {
			try {
				getDao().delete(t);
			} catch (SQLException e) {
				ESchoolApplication.LogError(e, "SQLException");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties the table and then writes every element, so rows absent from ts are removed; a null
	 * array leaves the table untouched.
	 */
	public void replaceAll(T[] ts) {
		if (ts != null) {
			try {
				// clearTable runs first, and its getDao call is what sets the dao field that the
				// loop then uses directly.
				clearTable();
				for (T t : ts) {
					dao.createOrUpdate(t);
				}
			} catch (SQLException e) {
				ESchoolApplication.LogError(e, "SQLException");
				e.printStackTrace();
			}
		}
	}

	public long getCount() {
		long ret = 0;
		try {
			ret = getDao().countOf();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			e.printStackTrace();
		}
		return ret;
	}
	
	public void clearTable() {
		try {
			// With no where clause, the DeleteBuilder removes every row of the table.
			DeleteBuilder<T, Integer> deleteBuilder = getDao().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
			e.printStackTrace();
		}
	}

}
