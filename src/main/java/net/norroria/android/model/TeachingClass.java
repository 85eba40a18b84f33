/*
 * ORMLite maps the class to the teaching_classes table, with id as the primary key and name as a
 * plain column. The SchoolClass getters and toString return those two fields, so a list or spinner
 * that prints an instance shows its name.
 */
package net.norroria.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.norroria.android.model.interfaces.SchoolClass;

@DatabaseTable(tableName = "teaching_classes")
public class TeachingClass implements SchoolClass {

  @DatabaseField(id = true)
  public int id;

  @DatabaseField
  public String name;

  @Override
  public int getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }

}
