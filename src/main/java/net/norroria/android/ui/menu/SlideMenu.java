/*
 * Builds, once per user role, the ordered list of entries for the global sliding menu, and hands
 * out entries by id or as a default. getInstance creates the single shared menu lazily from
 * UserRole.getCurrentRole() and keeps it until clearInstance drops it. A role change therefore
 * shows only after clearInstance is called and getInstance runs again. Each entry pairs a numeric
 * id, an icon, a title and a callback that creates its fragment. The list order is the display
 * order, while the ids are only keys for lookup.
 */
package net.norroria.android.ui.menu;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.model.UserRole;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.fragments.AboutFragment;
import net.norroria.android.ui.fragments.AskForLeaveFragment;
import net.norroria.android.ui.fragments.BehaviourFragment;
import net.norroria.android.ui.fragments.HomeworkListFragment;
import net.norroria.android.ui.fragments.InboxListFragment;
import net.norroria.android.ui.fragments.MyProfileFragment;
import net.norroria.android.ui.fragments.NewsListFragment;
import net.norroria.android.ui.fragments.NoticeListFragment;
import net.norroria.android.ui.fragments.TeacherStudentReportFragment;
import net.norroria.android.ui.fragments.TodaysRecipeFragment;
import net.norroria.android.ui.fragments.WeekplanFragment;

public class SlideMenu {

    /**
     * Shared menu; null until the first getInstance call, and null again after clearInstance.
     */
    private static SlideMenu instance;

    /**
     * Kept in insertion order, which is the order the menu shows; ids need not follow it, since id
     * 11 is added before id 6.
     */
    public List<SlideMenuItem> items = new LinkedList<SlideMenuItem>();

    public static SlideMenu getInstance() {
        if (instance == null) {
            // The role is read only here, at build time; later role changes leave this instance as
            // it is.
            instance = new SlideMenu(UserRole.getCurrentRole());
        }
        return instance;
    }

    /**
     * Clear the SlideMenu instance. This will force the SlideMenu (upon the next getInstance() call)
     * to rebuild itself and show the menu that is valid for the current role.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Adds the entries that apply to userRole. News, inbox, bulletin board, recipe, profile and
     * about are added for every role, and the rest depend on the role checks below. For example, a
     * role where isStudent is true and hasChildren, isTeacher and isParent are false gets nine
     * entries, with ids 1, 2, 3, 5, 6, 7, 8, 9 and 10.
     */
    private SlideMenu(UserRole userRole) {
        // News is always added first, so items is never empty and getDefaultMenuItem always has an
        // entry to return.
        items.add(new SlideMenuItem(
                1,
                R.drawable.menu_icon_news,
                R.string.menu_item_news,
                new SlideMenuItem.FragmentConstructor() {
                    // Each call builds a new fragment; none of the constructors in this class use
                    // the context argument.
                    @Override
                    public BaseFragment getInstance(Context context) {
                        return NewsListFragment.newInstance();
                    }
                }
        ));

        items.add(new SlideMenuItem(
                2,
                R.drawable.menu_icon_inbox,
                R.string.menu_item_inbox,
                new SlideMenuItem.FragmentConstructor() {
                    @Override
                    public BaseFragment getInstance(Context context) {
                        return InboxListFragment.newInstance();
                    }
                }
        ));

        // Homework goes to roles with children or to students; behaviour, below, needs children
        // alone.
        if (userRole.hasChildren() || userRole.isStudent()) {
            items.add(new SlideMenuItem(
                    3,
                    R.drawable.menu_icon_homework,
                    R.string.menu_item_homework,
                    new SlideMenuItem.FragmentConstructor() {
                        @Override
                        public BaseFragment getInstance(Context context) {
                            return HomeworkListFragment.newInstance();
                        }
                    }
            ));
        }

        if (userRole.hasChildren()) {
            items.add(new SlideMenuItem(
                    4,
                    R.drawable.menu_icon_behaviour,
                    R.string.menu_item_behaviour,
                    new SlideMenuItem.FragmentConstructor() {
                        @Override
                        public BaseFragment getInstance(Context context) {
                            return BehaviourFragment.newInstance();
                        }
                    }
            ));
        }

        if (userRole.hasChildren() || userRole.isStudent()) {
            items.add(new SlideMenuItem(
                    5,
                    R.drawable.menu_icon_ask_for_leave,
                    R.string.menu_item_ask_for_leave,
                    new SlideMenuItem.FragmentConstructor() {
                        @Override
                        public BaseFragment getInstance(Context context) {
                            return AskForLeaveFragment.newInstance();
                        }
                    }
            ));
        }

        // Needs at least one teaching class loaded when the menu is built; classes loaded later
        // appear only after clearInstance and a new getInstance call.
        if (userRole.isTeacher() && Controllers.teachingClasses.getCount() > 0) {
            items.add(new SlideMenuItem(
                    11,
                    R.drawable.menu_icon_teacher_student_report,
                    R.string.menu_item_teacher_student_report,
                    new SlideMenuItem.FragmentConstructor() {
                        @Override
                        public BaseFragment getInstance(Context context) {
                            return TeacherStudentReportFragment.newInstance();
                        }
                    }
            ));
        }

        // Unlike the homework and leave checks, this one tests isParent rather than hasChildren.
        if (userRole.isStudent() || userRole.isParent()) {
            items.add(new SlideMenuItem(
                    6,
                    R.drawable.menu_icon_weekplan,
                    R.string.menu_item_weekplan,
                    new SlideMenuItem.FragmentConstructor() {
                        @Override
                        public BaseFragment getInstance(Context context) {
                            return WeekplanFragment.newInstance();
                        }
                    }
            ));
        }

        items.add(new SlideMenuItem(
                7,
                R.drawable.menu_icon_bulletin_board,
                R.string.menu_item_bulletin_board,
                new SlideMenuItem.FragmentConstructor() {
                    @Override
                    public BaseFragment getInstance(Context context) {
                        return NoticeListFragment.newInstance();
                    }
                }
        ));

        items.add(new SlideMenuItem(
                8,
                R.drawable.menu_icon_todays_recipe,
                R.string.menu_item_todays_recipe,
                new SlideMenuItem.FragmentConstructor() {
                    @Override
                    public BaseFragment getInstance(Context context) {
                        return TodaysRecipeFragment.newInstance();
                    }
                }
        ));

        items.add(new SlideMenuItem(
                9,
                R.drawable.menu_icon_personal_data,
                R.string.menu_item_personal_data,
                new SlideMenuItem.FragmentConstructor() {
                    @Override
                    public BaseFragment getInstance(Context context) {
                        return MyProfileFragment.newInstance();
                    }
                }
        ));

        items.add(new SlideMenuItem(
                10,
                R.drawable.menu_icon_about,
                R.string.menu_item_about,
                new SlideMenuItem.FragmentConstructor() {
                    @Override
                    public BaseFragment getInstance(Context context) {
                        return AboutFragment.newInstance();
                    }
                }
        ));
    }

    /**
     * Find a SlideMenuItem given its id in the list of items.
     *
     * @param navItemId -value that corresponds to a SlideMenuItem's unique id.
     * @return -SlideMenuItem of interest or NULL if items does not contain item with the desired id.
     */
    public SlideMenuItem getMenuItemById(int navItemId) {
        // Linear scan in display order; the constructor gives each entry a distinct id, so the
        // first match is the only one.
        for (SlideMenuItem item : items) {
            if (item.getId() == navItemId) {
                return item;
            }
        }
        // Callers must handle null here, for example for an id the current role does not get, such
        // as 4 for a role without children.
        return null;
    }

    /**
     * Return the first element in the SlideMenu
     *
     * @return - The first SlideMenuItem.
     */
    public SlideMenuItem getDefaultMenuItem() {
        // Returns the news entry, because the constructor always adds it first.
        return items.get(0);
    }

}
