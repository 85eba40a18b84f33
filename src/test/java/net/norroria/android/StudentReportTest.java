/*
 * Drives the teacher's student report. box finds a student's box in the report's grid, boxShows
 * compares its background, tap opens its action popup, and openReport opens the report and picks a
 * class. The tests check that a parent's sick report reaches the teacher, that truancy can be
 * marked and cancelled, and that a behaviour report reaches the parent. They switch between users
 * through switchUser, and they check server-side effects through Runner.server.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StudentReportTest extends AppTest {

	/** The box of that student in the report's grid, or null. */
	private static TextView box(View report, String name) {
		// The grid holds rows, each a ViewGroup of student boxes, so the search goes through two
		// levels. It gives the first box whose text equals the name, or null while the class is
		// not loaded yet.
		ViewGroup grid = report.findViewById(R.id.layoutRecipientPicker);
		for (int r = 0; r < grid.getChildCount(); r++)
			for (int i = 0; i < ((ViewGroup) grid.getChildAt(r)).getChildCount(); i++) {
				View box = ((ViewGroup) grid.getChildAt(r)).getChildAt(i);
				if (box instanceof TextView && ((TextView) box).getText().toString().equals(name))
					return (TextView) box;
			}
		return null;
	}

	/** Whether the student's box shows that background. */
	private static boolean boxShows(View report, String name, int background) {
		TextView box = box(report, name);
		// A null box gives false rather than throwing, so the check can be polled with waitFor.
		// The comparison uses the resource id the background drawable was created from.
		return box != null && shadowOf(box.getBackground()).getCreatedFromResId() == background;
	}

	/** Taps the student's box; gives the popup with its actions. */
	private static Dialog tap(View report, String name) throws Exception {
		box(report, name).performClick();
		// The popup may open after the tap returns, so the test waits until a dialog exists and is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the report, waits for its first class (5A), then picks the class at that position. */
	private static View openReport(Activity teacher, int classPosition, String student) throws Exception {
		View report = openDrawerItem(teacher, 11).getView();
		// A box of the first class must appear before the class is changed, so the first class's
		// answer cannot come in after the switch and overwrite it.
		waitFor(() -> box(report, "Anna Berg") != null);
		Spinner classes = report.findViewById(R.id.spnClass);
		assertEquals("7B", classes.getItemAtPosition(1).toString());
		// Passing false skips the animation; the new class's boxes are then awaited.
		classes.setSelection(classPosition, false);
		waitFor(() -> box(report, student) != null);
		return report;
	}

	@Test
	public void teacherSeesTodaysAbsencesAndReportsAndCancelsTruant() throws Exception {
		Activity parent = signIn("parent", "parent1");
		View form = openDrawerItem(parent, 5).getView();
		((Spinner) form.findViewById(R.id.spnChild)).setSelection(1, false); // Ben Berg - 7B
		// The nanoTime suffix makes the note unique, so an earlier run's report cannot match.
		String note = "sick " + System.nanoTime();
		((EditText) form.findViewById(R.id.edtMessage)).setText(note);
		form.findViewById(R.id.btnSickToday).performClick();
		waitFor(() -> shows(parent, "Sick report sent"));

		Activity teacher = switchUser(parent, "teacher", "teacher1");
		View report = openReport(teacher, 1, "Ben Berg");
		// The sick background shows that the parent's report reached the teacher; another student
		// of the class shows the holiday background.
		assertTrue(boxShows(report, "Ben Berg", R.drawable.student_box_bg_sick));
		assertTrue(boxShows(report, "Dina Lund", R.drawable.student_box_bg_holiday));
		Dialog popup = tap(report, "Ben Berg");
		assertTrue(screen(popup.getWindow().getDecorView()).contains("Sick\n" + note));
		// A student already reported sick has no button to mark them truant.
		assertEquals(View.GONE, popup.findViewById(R.id.btnReportTruant).getVisibility());
		popup.cancel();

		((Spinner) report.findViewById(R.id.spnClass)).setSelection(0, false);
		// Back in the first class, a student with no absence shows the default background, while
		// another is shown as sick.
		waitFor(() -> boxShows(report, "Anna Berg", R.drawable.student_box_bg_default));
		assertTrue(boxShows(report, "Carl Holm", R.drawable.student_box_bg_sick));
		// A dialog closed by its Cancel button gives the messages back to the screen.
		tap(report, "Anna Berg").findViewById(R.id.btnReportBehaviour).performClick();
		AlertDialog behaviour = (AlertDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> behaviour.isShowing());
		// The negative button cancels the behaviour dialog; the tap that follows must still work.
		behaviour.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !behaviour.isShowing());
		tap(report, "Anna Berg").findViewById(R.id.btnReportTruant).performClick();
		waitFor(() -> shows(teacher, "Marked as truant"));
		// The background changes once the server confirms; the server's absence list must then
		// hold today's truant entry.
		assertTrue(boxShows(report, "Anna Berg", R.drawable.student_box_bg_truant));
		// Built to match how Runner.server.absences lists a truant entry for today.
		String truant = "truant " + LocalDate.now() + " null null";
		assertTrue(Runner.server.absences(11).contains(truant));

		croutonTimePasses();
		tap(report, "Anna Berg").findViewById(R.id.btnCancelTruant).performClick();
		waitFor(() -> shows(teacher, "Truant cancelled"));
		// Cancelling restores the default background and removes the entry from the server.
		assertTrue(boxShows(report, "Anna Berg", R.drawable.student_box_bg_default));
		assertFalse(Runner.server.absences(11).contains(truant));

		shadowOf(teacher).clickMenuItem(R.id.action_info);
		Dialog legend = ShadowDialog.getLatestDialog();
		assertTrue(legend.isShowing());
		// The legend's text lists the four background meanings, one line each.
		assertEquals("Present\nTruant\nSick\nLeave\n", screen(legend.findViewById(android.R.id.custom)));
	}

	@Test
	public void teacherReportsBehaviourThatTheParentThenSees() throws Exception {
		Activity teacher = signIn("teacher", "teacher1");
		View report = openReport(teacher, 0, "Anna Berg");
		tap(report, "Anna Berg").findViewById(R.id.btnReportBehaviour).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.isShowing());
		// The count of commentStudent requests is taken before the empty submit, so the check
		// below can show that none was sent.
		int sent = Runner.server.received("commentStudent");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An empty comment is refused inside the dialog, which stays open.
		waitFor(() -> screen(dialog.getWindow().getDecorView()).contains("Please enter a comment"));
		assertEquals(sent, Runner.server.received("commentStudent"));

		String comment = "Good work " + System.nanoTime();
		((RatingBar) dialog.findViewById(R.id.rbStars)).setRating(3);
		((EditText) dialog.findViewById(R.id.edtComment)).setText(comment);
		croutonTimePasses();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shows(teacher, "Behaviour reported"));
		assertFalse(dialog.isShowing());

		Activity parent = switchUser(teacher, "parent", "parent1");
		View behaviour = openDrawerItem(parent, 4).getView();
		// The parent's behaviour screen must show the comment with three stars and an avatar from
		// the server.
		waitFor(() -> BehaviourTest.stars(behaviour, comment) == 3 && BehaviourTest.serverAvatar(behaviour) != null);
	}
}
