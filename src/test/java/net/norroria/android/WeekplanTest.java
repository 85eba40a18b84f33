/*
 * Checks the week plan screen. A parent picks one of the children's classes from a spinner, while
 * a student has no spinner and sees their own class. The expected texts come from the test server.
 * The last test leaves the screen before the answer, or the failure, arrives, and checks that the
 * app keeps running.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

import org.junit.Test;

public class WeekplanTest extends AppTest {

	/**
	 * Built with ISO week fields, so a day in early January that belongs to the previous year's
	 * last ISO week shows that year in the label.
	 */
	private static final String THIS_WEEK = "Week " + LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + ", "
			+ LocalDate.now().get(IsoFields.WEEK_BASED_YEAR);

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void parentSeesThisWeeksPlanOfTheChosenClass() throws Exception {
		Activity main = signIn("parent", "parent1");
		View plan = openDrawerItem(main, 6).getView();
		Spinner classes = plan.findViewById(R.id.spnClass);
		assertEquals(View.VISIBLE, classes.getVisibility());
		// The parent's spinner lists each child with their class.
		assertEquals("Ben Berg - 7B", classes.getItemAtPosition(1).toString());
		// The first class is shown before any choice is made; its text is awaited before
		// switching, so a late answer cannot be mistaken for the second class's.
		waitFor(() -> text(plan, R.id.txtOverview).equals("Theme: the sea")); // the first class, 5A
		classes.setSelection(1, false);
		waitFor(() -> text(plan, R.id.txtOverview).equals("Theme: fractions"));
		assertEquals(THIS_WEEK, text(plan, R.id.txtYearWeek));
		assertEquals("Maths test", text(plan, R.id.txtDay3));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.scrollBody).getVisibility());
	}

	@Test
	public void studentSeesThisWeeksPlanOfItsOwnClass() throws Exception {
		Activity main = signIn("student", "student1");
		View plan = openDrawerItem(main, 6).getView();
		assertEquals(View.GONE, plan.findViewById(R.id.spnClass).getVisibility());
		waitFor(() -> text(plan, R.id.txtOverview).equals("Theme: the sea"));
		assertEquals(THIS_WEEK, text(plan, R.id.txtYearWeek));
		assertEquals("Museum trip", text(plan, R.id.txtDay3));
	}

	@Test
	public void leavingBeforeThePlanOrItsFailureArrivesKeepsTheAppRunning() throws Exception {
		Activity main = signIn("student", "student1");
		// Left once with the server online and once offline, so that neither a late plan nor a
		// late failure may harm the app.
		leaveBeforeTheAnswer(main);
		Runner.server.offline(true);
		try {
			leaveBeforeTheAnswer(main);
		} finally {
			Runner.server.offline(false);
		}
	}

	private static void leaveBeforeTheAnswer(Activity main) throws Exception {
		tapDrawerItem(main, 6);
		((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions(); // the week plan asks for its plan
		main.onBackPressed(); // before the answer comes
		// Gives the answer or the failure time to arrive after the screen is gone.
		runFor(500);
		assertFalse(main.isFinishing());
	}
}
