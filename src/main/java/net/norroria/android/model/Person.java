package net.norroria.android.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "person")
public class Person {
  
  /**
   * Type 4 is not defined. Any undefined type makes both toString methods return "".
   */
  public static final int TYPE_PARENT = 1;
  public static final int TYPE_STUDENT = 2;
  public static final int TYPE_TEACHER = 3;
  public static final int TYPE_SCHOOL_BOARD = 5;

  @DatabaseField(id = true)
  public int id;
  
  @DatabaseField
  public int type;
  
  @DatabaseField
  public String name;
  
  /**
   * This is an Integer, so it may be null, for example for persons without a class.
   */
  @DatabaseField
  public Integer classId;
  
  @SerializedName("studentName")
  @DatabaseField
  public String studentName;
  
  @DatabaseField
  public String title;
  
  @SerializedName("parentName")
  @DatabaseField
  public String parentName;
  
  @DatabaseField
  public String relationship;

  @Override
  public boolean equals(Object o) {
    // Equality and hashCode use only id.
    return ((o instanceof Person) && (((Person) o).id == id));
  }

  @Override
  public int hashCode() {
    return id;
  }

  /**
   * Default toString method. This one makes the result fit within a single row when used in
   * adapters
   */
  @Override
  public String toString() {
    switch (type) {
      case TYPE_PARENT:
        // For example, a parent gives "Anna (mother Eva)", with studentName first.
        return String.format("%s (%s %s)", studentName, relationship, parentName);
      case TYPE_SCHOOL_BOARD:
      case TYPE_TEACHER:
      case TYPE_STUDENT:
        return name;
      default:
        return "";
    }
  }

  /**
   * This toString method behaves like the default, but puts the parenthesised part of a parent on
   * a second row.
   */
  public String toStringWithLineBreak() {
    switch (type) {
      case TYPE_PARENT:
        return String.format("%s\n(%s %s)", studentName, relationship, parentName);
      case TYPE_SCHOOL_BOARD:
      case TYPE_TEACHER:
      case TYPE_STUDENT:
        return name;
      default:
        return "";
    }
  }

}
