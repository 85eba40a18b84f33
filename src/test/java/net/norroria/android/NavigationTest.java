/*
 * Checks the navigation drawer for three roles. Each test signs in and compares the drawer's row
 * titles, in order, against an expected list. It then opens every item held by the SlideMenu
 * singleton and checks the action bar title through TITLES. After each item it goes back and
 * expects the news list to be shown again.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norroria.android.ui.MainActivity;
import net.norroria.android.ui.fragments.NewsListFragment;
import net.norroria.android.ui.menu.SlideMenu;
import net.norroria.android.ui.menu.SlideMenuItem;

import org.junit.Test;

public class NavigationTest extends AppTest {

	/** Screen titles of the drawer's items, by SlideMenu id (1 to 11). */
	private static final int[] TITLES = { 0, R.string.title_latest_news, R.string.title_inbox, R.string.title_homework,
			R.string.title_behaviour, R.string.title_ask_for_leave, R.string.title_weekplan, R.string.title_notice,
			R.string.title_todays_recipe, R.string.title_my_profile, R.string.title_about,
			R.string.title_teacher_student_report };

	/** Signs in, checks the drawer's rows, opens each item's screen and goes back from it. */
	private static void drawerOf(String username, String password, String... rows) throws Exception {
		MainActivity main = (MainActivity) signIn(username, password);
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		ListAdapter adapter = drawer.getAdapter();
		List<String> shown = new ArrayList<>();
		// Builds each row's view from the adapter with no recycled view and reads its txtTitle, so
		// every row is read even if it is not laid out on screen.
		for (int i = 0; i < adapter.getCount(); i++)
			shown.add(((TextView) adapter.getView(i, null, drawer).findViewById(R.id.txtTitle)).getText().toString());
		// The comparison is ordered and exact, so an extra, missing or reordered row fails the
		// test.
		assertEquals(Arrays.asList(rows), shown);

		String news = main.getString(R.string.title_latest_news);
		// Walks the items the SlideMenu singleton holds after this sign-in and opens each one by
		// its id; the action bar must then show the title that TITLES lists for that id.
		for (SlideMenuItem item : SlideMenu.getInstance().items) {
			openDrawerItem(main, item.getId());
			assertEquals(main.getString(TITLES[item.getId()]), main.getSupportActionBar().getTitle().toString());
			// Going back from any item must return to the news screen; the title is waited for
			// before the container's fragment is checked.
			main.onBackPressed();
			waitFor(() -> news.equals(main.getSupportActionBar().getTitle().toString()));
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsListFragment);
		}
	}

	@Test
	public void parentWithChildrenHasTheFamilyItems() throws Exception {
		drawerOf("parent", "parent1", "News", "Inbox", "Homework", "Behaviour", "Ask for leave", "Week plan",
				"Bulletin board", "Today's recipe", "Personal data", "About", "Sign out");
	}

	@Test
	public void studentHasNoBehaviourItem() throws Exception {
		drawerOf("student", "student1", "News", "Inbox", "Homework", "Ask for leave", "Week plan",
				"Bulletin board", "Today's recipe", "Personal data", "About", "Sign out");
	}

	@Test
	public void teacherWithClassesHasTheStudentReport() throws Exception {
		drawerOf("teacher", "teacher1", "News", "Inbox", "Student report", "Bulletin board", "Today's recipe",
				"Personal data", "About", "Sign out");
	}
}
