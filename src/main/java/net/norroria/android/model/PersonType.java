/*
 * Pairs a Person type id with a localized title to offer as a recipient category. getAll builds
 * the fixed list of choices, and toString returns the title so it can be shown in lists.
 */
package net.norroria.android.model;

import android.content.Context;

import net.norroria.android.R;

public class PersonType {

  private int id;
  private CharSequence title;

  public static PersonType[] getAll(Context context) {
    // Person.TYPE_SCHOOL_BOARD is not offered. The titles are resolved from the context on each call.
    return new PersonType[] { new PersonType(Person.TYPE_PARENT, context.getString(R.string.recipients_category_parent)),
            new PersonType(Person.TYPE_STUDENT, context.getString(R.string.recipients_category_student)),
            new PersonType(Person.TYPE_TEACHER, context.getString(R.string.recipients_category_teacher)) };
  }

  /**
   * Private, so getAll is the only way to obtain instances.
   */
  private PersonType(int id, CharSequence title) {
    this.id = id;
    this.title = title;
  }

  @Override
  public String toString() {
    return title.toString();
  }

  /**
   * Returns Person.TYPE_PARENT, TYPE_STUDENT or TYPE_TEACHER, the only ids getAll uses.
   */
  public int getId() {
    return id;
  }

  public CharSequence getTitle() {
    return title;
  }

}
