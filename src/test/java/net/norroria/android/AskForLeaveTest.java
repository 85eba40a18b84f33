/*
 * Drives the ask-for-leave form as a parent and as a student, and checks what reaches the server.
 * pickDate sets dates through the real DatePickerDialog, and openForm opens the form from the
 * drawer. Each test fills the form, sends it from the action bar, and then looks for the expected
 * line in the server's stored absences for a given id. Notes carry nanoTime, so every assertion
 * can match only this run's entry on the shared server.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AskForLeaveTest extends AppTest {

	/** Taps a date field and sets that date in the picker it opens. */
	static void pickDate(View field, LocalDate date) throws Exception {
		field.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months run from 0 to 11, while LocalDate months run from 1 to 12, so March
		// (month value 3) is passed as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting until the picker is dismissed means the next pickDate can only match the new
		// picker that opens, not this one.
		waitFor(() -> !picker.isShowing());
	}

	/** Opens ask for leave from the drawer; gives the form. */
	static View openForm(Activity main) throws Exception {
		// 5 is the SlideMenu id that openDrawerItem looks up, not a row position.
		return openDrawerItem(main, 5).getView();
	}

	@Test
	public void parentSendsLeaveAndSickRequestsForTheChosenChild() throws Exception {
		Activity main = signIn("parent", "parent1");
		View form = openForm(main);
		((Spinner) form.findViewById(R.id.spnChild)).setSelection(1, false); // Ben Berg - 7B
		// The end date is two days after the start. Both dates lie ahead of today and differ from
		// the dates the student test uses.
		LocalDate start = LocalDate.now().plusDays(40), end = start.plusDays(2);
		pickDate(form.findViewById(R.id.edtStartDate), start);
		pickDate(form.findViewById(R.id.edtEndDate), end);
		EditText message = form.findViewById(R.id.edtMessage);
		String note = "leave " + System.nanoTime();
		message.setText(note);
		form.findViewById(R.id.chkLeave).performClick();
		shadowOf(main).clickMenuItem(R.id.action_send);
		waitFor(() -> shows(main, "Leave request sent"));
		// Stored lines read "type start end note", with dates printed by LocalDate.toString in
		// yyyy-MM-dd form.
		assertTrue(Runner.server.absences(12).contains("holiday " + start + " " + end + " " + note));

		// The dates stay as they are; only the note changes, and the sick box switches the stored
		// type to "sick".
		message.setText(note = "sick " + System.nanoTime());
		form.findViewById(R.id.chkSick).performClick();
		// The leave crouton has to time out before the sick crouton can show.
		croutonTimePasses();
		shadowOf(main).clickMenuItem(R.id.action_send);
		waitFor(() -> shows(main, "Sick report sent"));
		assertTrue(Runner.server.absences(12).contains("sick " + start + " " + end + " " + note));

		message.setText(note = "sick tomorrow " + System.nanoTime());
		croutonTimePasses();
		form.findViewById(R.id.btnSickTomorrow).performClick();
		waitFor(() -> shows(main, "Sick report sent"));
		// The sick-tomorrow button ignores the picked dates: the start is tomorrow, and the
		// missing end prints as "null".
		assertTrue(Runner.server.absences(12).contains("sick " + LocalDate.now().plusDays(1) + " null " + note));
	}

	@Test
	public void studentAsksForLeaveForItself() throws Exception {
		Activity main = signIn("student", "student1");
		View form = openForm(main);
		// A student has no child to choose, so the child row is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.rowSpnChild).getVisibility());
		LocalDate start = LocalDate.now().plusDays(50);
		pickDate(form.findViewById(R.id.edtStartDate), start);
		String note = "leave " + System.nanoTime();
		((EditText) form.findViewById(R.id.edtMessage)).setText(note);
		shadowOf(main).clickMenuItem(R.id.action_send);
		waitFor(() -> shows(main, "Leave request sent"));
		// With no end date picked, the end prints as "null".
		assertTrue(Runner.server.absences(11).contains("holiday " + start + " null " + note));
	}

	@Test
	public void endDateBeforeStartIsRefusedAndKeepsTheOldEnd() throws Exception {
		Activity main = signIn("parent", "parent1");
		View form = openForm(main);
		TextView end = form.findViewById(R.id.edtEndDate);
		// The start field is already filled when the form opens; the test treats that text as
		// today.
		String today = ((TextView) form.findViewById(R.id.edtStartDate)).getText().toString(); // the start
		// An end date equal to the start date is accepted and shows the same text.
		pickDate(end, LocalDate.now()); // a one-day leave
		assertEquals(today, end.getText().toString());
		// Yesterday comes before the start, so the form refuses it with a crouton and keeps the
		// previous end date.
		pickDate(end, LocalDate.now().minusDays(1));
		waitFor(() -> shows(main, "The end date is before the start date"));
		assertEquals(today, end.getText().toString());
	}
}
