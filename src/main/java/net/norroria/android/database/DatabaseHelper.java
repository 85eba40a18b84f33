/*
 * Creates and rebuilds the app's local SQLite store through ORMLite. On first creation it makes
 * one table per model class. On any version change it drops nine of those tables and reruns
 * onCreate, so cached rows are discarded rather than migrated. Setting is never dropped, so its
 * rows survive upgrades. Table errors are logged and rethrown unchecked.
 */
package net.norroria.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.norroria.android.R;
import net.norroria.android.model.Avatar;
import net.norroria.android.model.Child;
import net.norroria.android.model.ChildClass;
import net.norroria.android.model.Homework;
import net.norroria.android.model.Message;
import net.norroria.android.model.Notice;
import net.norroria.android.model.Person;
import net.norroria.android.model.SelfInfo;
import net.norroria.android.model.Setting;
import net.norroria.android.model.TeachingClass;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String LOG_TAG = "eSchool.DB";
	
	private static final String DATABASE_NAME = "eSchool.db";
	/**
	 * Raising this number makes onUpgrade run on devices holding an older store, which wipes every
	 * table except Setting.
	 */
	private static final int    DATABASE_VERSION = 5;

	public DatabaseHelper(Context context) {
		// The cursor factory is null, and the raw resource is ORMLite's table configuration file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			Log.i(LOG_TAG, "onCreate");
			TableUtils.createTable(connectionSource, Avatar.class);
			TableUtils.createTable(connectionSource, Child.class);
			TableUtils.createTable(connectionSource, Homework.class);
			TableUtils.createTable(connectionSource, Message.class);
			TableUtils.createTable(connectionSource, Notice.class);
			TableUtils.createTable(connectionSource, Person.class);
			TableUtils.createTable(connectionSource, ChildClass.class);
			TableUtils.createTable(connectionSource, SelfInfo.class);
			TableUtils.createTable(connectionSource, TeachingClass.class);
			// Setting is the only table created with createTableIfNotExists, because onUpgrade
			// keeps it: on an upgrade the table already exists and plain createTable would fail.
			TableUtils.createTableIfNotExists(connectionSource, Setting.class);
		} catch (SQLException exception) {
			Log.e(LOG_TAG, "Can't create database", exception);
			// The callback cannot declare SQLException, so it is wrapped and rethrown unchecked.
			throw new RuntimeException(exception);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(LOG_TAG, "onUpgrade");
			// The true flag tells ORMLite to ignore errors, such as a table that does not exist
			// yet.
			TableUtils.dropTable(connectionSource, Avatar.class, true);
			TableUtils.dropTable(connectionSource, Child.class, true);
			TableUtils.dropTable(connectionSource, Homework.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, Notice.class, true);
			TableUtils.dropTable(connectionSource, Person.class, true);
			TableUtils.dropTable(connectionSource, ChildClass.class, true);
			TableUtils.dropTable(connectionSource, SelfInfo.class, true);
			TableUtils.dropTable(connectionSource, TeachingClass.class, true);
			// Recreating reuses onCreate, where Setting's table is left as it is because it
			// already exists.
			onCreate(database, connectionSource);
		} catch (SQLException exception) {
			Log.e(LOG_TAG, "Can't drop databases", exception);
			throw new RuntimeException(exception);
		}
	}

}
