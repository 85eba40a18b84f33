/*
 * ORMLite key/value entity for the settings table, with the key as primary key, plus the key names
 * used across the app. SETTINGS_CLEAR_ON_LOGOUT names the keys to drop at logout, and Auth clears
 * LOGIN_TOKEN on its own once the server logout is sent.
 */
package net.norroria.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "settings")
public class Setting {

  public static final String LAST_SYNC_TIMESTAMP = "last_sync_timestamp";
  public static final String LOGIN_USERNAME = "login_username";
  public static final String LOGIN_PASSWORD_HASHED = "login_password_hashed";
  public static final String LOGIN_TOKEN = "login_token";
  public static final String LOGIN_ROLE = "login_role";
  public static final String GCM_REGISTRATION_ID = "gcm_registration_id";
  public static final String GCM_LATEST_APP_VERSION = "gcm_latest_app_version";
  public static final String GCM_NOTIFICATIONS_ENABLED = "gcm_notifications_enabled";
  public static final String INBOX_LAST_UPDATED_TIMESTAMP = "inbox_last_updated_timestamp";
  public static final String NOTIFICATIONS_UNREAD = "notifications_unread";

  public static final String IGETUI_CLIENT_ID = "igetui_client_id";
  public static final String IGETUI_NOTIFICATIONS_ENABLED = "igetui_notifications_enabled";
  
  /**
   * Seven keys. LOGIN_USERNAME, LOGIN_TOKEN, GCM_NOTIFICATIONS_ENABLED and both IGETUI keys are
   * not among them; a new key that must not outlive a session has to be added here.
   */
  public static final String[] SETTINGS_CLEAR_ON_LOGOUT =
      new String[] { Setting.LOGIN_PASSWORD_HASHED, Setting.LOGIN_ROLE, Setting.GCM_REGISTRATION_ID, GCM_LATEST_APP_VERSION,
          Setting.NOTIFICATIONS_UNREAD, Setting.LAST_SYNC_TIMESTAMP, Setting.INBOX_LAST_UPDATED_TIMESTAMP };

  @DatabaseField(id = true)
  public String key;

  /**
   * Every value is stored as text, so numbers and flags are kept in string form.
   */
  @DatabaseField
  public String value;

  /**
   * No-argument constructor that ORMLite needs to build rows when reading.
   */
  public Setting() {
  }

  public Setting(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public String toString() {
    // Prints, for example, "login_role: 4".
    return String.format("%s: %s", key, value);
  }
}
