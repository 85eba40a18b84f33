/*
 * Checks the homework list for a parent, who picks a class from a spinner, and for a student, who
 * has no spinner, plus a pull-to-refresh when no class is stored. titles builds each row through
 * the adapter and joins the txtTitle texts with ", ", so a whole list in list order compares as
 * one string.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.norroria.android.controller.Controllers;
import net.norroria.android.ui.ESchoolSuperListView;

import org.junit.Test;

public class HomeworkTest extends AppTest {

	/** The shown screen (the fragment in the container). */
	private static View shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container).getView();
	}

	/** The rows' titles, in list order. */
	private static String titles(View homework) {
		ListView list = ((ESchoolSuperListView) homework.findViewById(R.id.list)).getList();
		StringBuilder out = new StringBuilder();
		// Rows come from the adapter's getView instead of the list's children, so rows that are
		// not laid out count too. A null adapter gives an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.append(i > 0 ? ", " : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle)).getText());
		return out.toString();
	}

	@Test
	public void parentPicksAClassSeesItsHomeworkNewestFirstAndOpensOne() throws Exception {
		Activity main = signIn("parent", "parent1");
		// 3 is the SlideMenu id of the homework screen, not a row position.
		View homework = openDrawerItem(main, 3).getView();
		assertEquals(View.VISIBLE, homework.findViewById(R.id.layoutClassSpinner).getVisibility());
		Spinner classes = homework.findViewById(R.id.spnClass);
		// Class entries read "child - class". Entry 1 is the second class, whose list is expected
		// after the selection below.
		assertEquals("Ben Berg - 7B", classes.getItemAtPosition(1).toString());
		waitFor(() -> titles(homework).equals("Maths: page 42, Reading: chapter 3")); // the first class, 5A
		// Passing false gives a single selection event; see InboxTest.select.
		classes.setSelection(1, false);
		waitFor(() -> titles(homework).equals("English words, Fractions"));
		// Position 1 is the second title, "Fractions", and opening it shows that homework's detail
		// text.
		shadowOf(((ESchoolSuperListView) homework.findViewById(R.id.list)).getList()).performItemClick(1);
		waitFor(() -> screen(shown(main)).contains("Finish the fractions worksheet."));
	}

	@Test
	public void studentSeesAllItsHomeworkWithoutAClassPicker() throws Exception {
		Activity main = signIn("student", "student1");
		View homework = openDrawerItem(main, 3).getView();
		assertEquals(View.GONE, homework.findViewById(R.id.layoutClassSpinner).getVisibility());
		waitFor(() -> titles(homework).equals("Maths: page 42, Reading: chapter 3"));
	}

	@Test
	public void parentWithNoClassStoredPullsTheEmptyList() throws Exception {
		Activity main = signIn("parent", "parent1");
		// The stored classes are cleared after sign-in, so the screen opens with no class to
		// request homework for.
		Controllers.childClasses.clearTable(); // the children's class names are not stored
		Fragment homework = openDrawerItem(main, 3);
		SwipeRefreshLayout swipe = InboxTest.list(homework).getSwipeToRefresh();
		// The refreshing state is set first, as a real pull would do, so the wait can see the
		// fragment end it.
		swipe.setRefreshing(true); // the user pulls the list down
		// The pull is simulated by calling the layout's listener directly.
		InboxTest.refreshListener(homework).onRefresh();
		waitFor(() -> !swipe.isRefreshing());
		// After the refresh ends, the list view stays visible.
		assertEquals(View.VISIBLE, InboxTest.list(homework).getVisibility());
	}
}
