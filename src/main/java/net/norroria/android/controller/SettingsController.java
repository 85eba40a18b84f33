/*
 * Key-value store of string settings in the Setting table, addressed by String key through the
 * string-typed DAO. Numbers are stored as decimal text and booleans as 1 or 0. The typed getters
 * parse that text back and fall back to the caller's default when the key is absent or the lookup
 * fails. It also builds per-model keys for last-update timestamps and clears a fixed list of keys
 * on logout.
 */
package net.norroria.android.controller;

import java.sql.SQLException;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.model.Setting;

public class SettingsController extends BaseController<Setting> {

	/**
	 * Filled with a class's simple name, so Homework yields timestamp_latest_for_Homework.
	 */
	private static final String TIMESTAMP_LATEST_FORMAT = "timestamp_latest_for_%s";

	public SettingsController() {
		super(Setting.class);
	}

	public boolean hasSetting(String key) {
		boolean ret = false;
		try {
			if (getStringDao().queryForId(key) != null) {
				ret = true;
			}
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
		return ret;
	}

	public void put(String key, String value) {
		// saveOrUpdate creates the row, or overwrites the value if the key already exists.
		saveOrUpdate(new Setting(key, value));
	}

	public void put(String key, int value) {
		saveOrUpdate(new Setting(key, Integer.toString(value)));
	}

	public void put(String key, long value) {
		saveOrUpdate(new Setting(key, Long.toString(value)));
	}

	public void put(String key, boolean value) {
		// true is stored as 1 and false as 0, which is what getBool reads back.
		int valueAsInt = 0;
		if (value) {
			valueAsInt = 1;
		}
		put(key, valueAsInt);
	}

	public String getString(String key, String defaultValue) {
		String ret = defaultValue;
		try {
			Setting s = getStringDao().queryForId(key);
			if (s != null) {
				ret = s.value;
			}
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
		return ret;
	}

	public int getInt(String key, int defaultValue) {
		int ret = defaultValue;
		try {
			Setting s = getStringDao().queryForId(key);
			if (s != null) {
				// Only SQLException is caught; a stored value that is not an integer makes
				// parseInt throw NumberFormatException to the caller.
				ret = Integer.parseInt(s.value);
			}
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
		return ret;
	}

	public long getLong(String key, int defaultValue) {
		try {
			Setting s = getStringDao().queryForId(key);
			if (s != null) {
				return Long.parseLong(s.value);
			}
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
		return defaultValue;
	}

	public boolean getBool(String key, boolean defaultValue) {
		int valueAsInt = 0;
		if (defaultValue) {
			valueAsInt = 1;
		}
		// Any non-zero stored value reads as true, so a stored 5 gives true, while a missing key
		// returns the default.
		valueAsInt = getInt(key, valueAsInt);
		if (valueAsInt == 0) {
			return false;
		} else {
			return true;
		}
	}

	public void clear(String key) {
		try {
			// Keys with no row are ignored.
			Setting s = getStringDao().queryForId(key);
			if (s != null) {
				getStringDao().delete(s);
			}
		} catch (SQLException e) {
			ESchoolApplication.LogError(e, "SQLException");
		}
	}

	private String getKeyForClass(Class<?> c) {
		return String.format(TIMESTAMP_LATEST_FORMAT, c.getSimpleName());
	}

	/**
	 * Set the currentTimestamp of some data as the latest timestamp
	 * 
	 * @param c
	 * @param timestamp
	 */
	public void setTimestampLastUpdatedFor(Class<?> c, long timestamp) {
		// Stored through the long overload, so the timestamp keeps its full range.
		put(getKeyForClass(c), timestamp);
	}

	/** Clears all settings that need to be cleared after logout */
	public void clearOnLogout() {
		// Goes through clear, so keys that were never set are skipped.
		for (String key : Setting.SETTINGS_CLEAR_ON_LOGOUT) {
			clear(key);
		}
	}

}
