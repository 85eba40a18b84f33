/*
 * ORMLite entity for a class that a child attends, exposed through SchoolClass. Its toString gives
 * the class name alone or, once setChildNamesInToString(true) is called, the names of the children
 * in that class followed by the class name. Those children are looked up once from the children
 * controller and then cached on the instance.
 */
package net.norroria.android.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import net.norroria.android.controller.Controllers;
import net.norroria.android.model.interfaces.SchoolClass;

@DatabaseTable(tableName = "child_classes")
public class ChildClass implements SchoolClass {

  @DatabaseField(id = true)
  public int id;

  @DatabaseField
  public String name;

  /**
   * Transient, so Gson skips it; with the default false, toString gives only the class name.
   */
  private transient boolean mChildNamesInToString = false;

  // Will be initialized the first time the child names are needed.
  private List<Child> mChildrenInClass = null;

  public void setChildNamesInToString(boolean setChildNamesInToString) {
    mChildNamesInToString = setChildNamesInToString;
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * The cache is filled on the first call and not reloaded, so children stored later are not shown
   * by this instance. Example: children Anna and Ben in class "3B" give "Anna, Ben - 3B"; with no
   * children the result is just "3B".
   */
  private String toChildNamesString() {
    if (mChildrenInClass == null) {
      mChildrenInClass = Controllers.children.getInClass(this);
    }

    if (mChildrenInClass.isEmpty()) {
      return name;
    } else {
      String[] childsNames = new String[mChildrenInClass.size()];
      for (int i = 0; i < childsNames.length; i++) {
        childsNames[i] = mChildrenInClass.get(i).name;
      }
      return TextUtils.join(", ", childsNames) + " - " + name;
    }
  }

  @Override
  public String toString() {
    return mChildNamesInToString ? toChildNamesString() : name;
  }

}
