/*
 * ORMLite entity for a notice in the notices table, keyed by id, with timestamp, editor name,
 * subject and body.
 */
package net.norroria.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notices")
public class Notice {

  @DatabaseField(id = true)
  public int id;

  @DatabaseField
  public long timestamp;

  @DatabaseField
  public String editor;

  @DatabaseField
  public String subject;

  @DatabaseField
  public String body;

}
