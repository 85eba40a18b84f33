package net.norroria.android.model;

import android.content.Context;

import net.norroria.android.R;

public class PersonType {

  private int id;
  private CharSequence title;

  public static PersonType[] getAll(Context context) {
    // The ids match Person.TYPE_PARENT, TYPE_STUDENT and TYPE_TEACHER. TYPE_SCHOOL_BOARD is not
    // offered. The titles are resolved from the context on each call.
    PersonType[] list =
        new PersonType[] { new PersonType(1, context.getString(R.string.recipients_category_parent)),
            new PersonType(2, context.getString(R.string.recipients_category_student)),
            new PersonType(3, context.getString(R.string.recipients_category_teacher)) };
    return list;
  }

  private PersonType(int id, CharSequence title) {
    this.id = id;
    this.title = title;
  }

  @Override
  public String toString() {
    return title.toString();
  }

  public int getId() {
    return id;
  }

  public CharSequence getTitle() {
    return title;
  }

}
