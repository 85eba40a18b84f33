/*
 * ORMLite entity that holds the signed-in user's own profile in the self_info table, also filled
 * from JSON by Gson. The birth date is stored as text: getDateOfBirth parses it into a Date, and
 * update turns a Date back into text through the shared JSON date helper.
 */
package net.norroria.android.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.Helpers;

@DatabaseTable(tableName = "self_info")
public class SelfInfo {

  @DatabaseField
  public String address;

  @DatabaseField
  public String city;

  @SerializedName("dateOfBirth")
  @DatabaseField
  public String dateOfBirth;

  @DatabaseField
  public String email;

  @DatabaseField
  public String firstname;

  @DatabaseField
  public String gender;

  @DatabaseField
  public String lastname;

  @DatabaseField
  public String mobile;

  @DatabaseField
  public String telephone;

  @DatabaseField
  public String zipcode;

  /**
   * Returns null when the string is null or cannot be parsed; a parse failure is only logged.
   * Example: "2005-03-14" yields that day at local midnight. The formatter is lenient by default,
   * so "2005-13-01" rolls over to January 2006 and does not fail.
   */
  public Date getDateOfBirth() {
    Date d = null;
    if (dateOfBirth != null) {
      try {
        d = new SimpleDateFormat("yyyy-MM-dd").parse(dateOfBirth);
      } catch (ParseException e) {
        ESchoolApplication.LogWarn(e, "ParseException parsing '%s'", dateOfBirth);
      }
    }
    return d;
  }

  /**
   * Overwrites every field except lastname, which has no parameter and keeps its value. A null
   * date clears the stored string.
   */
  public void update(String address, String city, Date dateOfBirth, String email,
      String firstname, String gender, String mobile, String telephone, String zipcode) {
    this.address = address;
    this.city = city;
    this.dateOfBirth =
        dateOfBirth != null ? Helpers.formatTimestampDateForJson(dateOfBirth).toString() : null;
    this.email = email;
    this.firstname = firstname;
    this.gender = gender;
    this.mobile = mobile;
    this.telephone = telephone;
    this.zipcode = zipcode;
  }

}
