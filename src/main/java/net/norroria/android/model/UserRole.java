package net.norroria.android.model;

import java.util.LinkedList;
import java.util.List;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.controller.Controllers;

/**
 * The role of the logged in user, as stored in Settings, together with the children known for
 * the user.
 */
public class UserRole {

  /**
   * The role ids are distinct powers of two, but every check compares with ==, so only an exact
   * single value matches.
   */
  public static final int ROLE_STUDENT = 1;

  public static final int ROLE_TEACHER = 2;

  public static final int ROLE_PARENT = 4;

  public static final int ROLE_SCHOOL_ADMIN = 8;

  public static final int ROLE_SCHOOL_LEADER = 16;

  private final int mRole;
  private final List<Child> mChildren;

  private UserRole(int role, List<Child> children) {
    mRole = role;
    switch (role) {
      case ROLE_STUDENT:
      case ROLE_TEACHER:
      case ROLE_PARENT:
      case ROLE_SCHOOL_ADMIN:
      case ROLE_SCHOOL_LEADER:
        break;
      default:
        // An unknown id is only logged. All the is* methods then return false.
        ESchoolApplication.LogWarn(new Exception(), "Unknown role id: %d", role);
    }
    // For convenience. The list of children will not be used in User roles where it does not apply.
    if (children != null) {
      // The children are copied, so later changes to the caller's list do not affect this role. A
      // null list gives an empty one.
      mChildren = new LinkedList<Child>(children);
    } else {
      mChildren = new LinkedList<Child>();
    }
  }

  public boolean hasChildren() {
    return (!mChildren.isEmpty());
  }

  public boolean isTeacher() {
    return (mRole == ROLE_TEACHER);
  }

  public boolean isParent() {
    return (mRole == ROLE_PARENT);
  }

  public boolean isStudent() {
    return (mRole == ROLE_STUDENT);
  }

  /**
   * Retrieves the latest stored user role from Settings.
   * 
   * @return UserRole object with information relevant to the current role of the user.
   */
  public static UserRole getCurrentRole() {
    // -1 is used when no role is stored, which logs a warning. The children table is read again on
    // every call.
    return new UserRole(Controllers.settings.getInt(Setting.LOGIN_ROLE, -1),
        Controllers.children.getAll());
  }

}
