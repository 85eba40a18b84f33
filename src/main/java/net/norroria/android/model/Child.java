/*
 * ORMLite entity for a row of the children table, also filled from JSON by Gson, whose identity is
 * its child id alone.
 */
package net.norroria.android.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "children")
public class Child {

  @DatabaseField(id = true)
  public int childId;

  @DatabaseField
  public String name;

  @DatabaseField
  public int classId;

  @SerializedName("className")
  @DatabaseField
  public String className;

  @Override
  public String toString() {
    // Yields for example "Anna - 3B"; a null name or class prints as "null".
    return String.format("%s - %s", name, className);
  }

  /**
   * Two instances with the same childId are equal even if their names differ.
   */
  @Override
  public boolean equals(Object o) {
    return ((o instanceof Child) && (((Child) o).childId == childId));
  }

  @Override
  public int hashCode() {
    return childId;
  }

}
