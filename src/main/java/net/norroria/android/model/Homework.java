/*
 * ORMLite entity for one homework entry in the homework table, keyed by id and linked to a class
 * and to its editor by id and name.
 */
package net.norroria.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "homework")
public class Homework {
  
  @DatabaseField(id = true)
  public int id;

  @DatabaseField
  public long timestamp;

  @DatabaseField
  public int classId;

  @DatabaseField
  public int editorId;

  @DatabaseField
  public String editor;

  @DatabaseField
  public String title;

  @DatabaseField
  public String body;

}
