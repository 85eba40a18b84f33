/*
 * Exercises the about screen as a signed-in student: the shown version, the new-version check
 * against the shared server, and the feedback form. The version check runs twice, first with the
 * server's current latest version and then with a changed one, which is restored in a finally
 * block. The feedback test covers both the refusal of an empty body and a body the server stores.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import net.norroria.android.ui.fragments.AboutFeedbackFragment;
import net.norroria.android.ui.fragments.AboutFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22 about: version, check for a new version, feedback. */
public class AboutTest extends AppTest {

	/**
	 * ABOUT is a SlideMenu id, not a row position; openDrawerItem turns the id into the row.
	 */
	private static final int ABOUT = 10;

	@Test
	public void aboutShowsVersionAndChecksForNewerOne() throws Exception {
		Activity main = signIn("student", "student1");
		View about = openDrawerItem(main, ABOUT).getView();
		assertTrue(shows(main, "eSchool version 1.0"));

		about.findViewById(R.id.txtCheckVersion).performClick();
		waitFor(() -> shows(main, main.getString(R.string.check_version_no_new_version)));
		// With no newer version, the result appears only as on-screen text, and no dialog is
		// opened.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// One server serves every test in the JVM, so the changed value is put back in finally
		// even if an assertion fails.
		Runner.server.setLatestVersion(2, 2, false);
		try {
			about.findViewById(R.id.txtCheckVersion).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(R.string.check_version_update_available_dialog_title), shadowOf(dialog).getTitle().toString());
			assertEquals("A new version of the app is available.", shadowOf(dialog).getMessage().toString());
		} finally {
			Runner.server.setLatestVersion(2, 1, false);
		}
	}

	@Test
	public void feedbackReachesServerAndEmptyIsRefused() throws Exception {
		Activity main = signIn("student", "student1");
		openDrawerItem(main, ABOUT).getView().findViewById(R.id.txtFeedback).performClick();
		waitFor(() -> top(main) instanceof AboutFeedbackFragment);
		View form = top(main).getView();

		shadowOf(main).clickMenuItem(R.id.action_send);
		waitFor(() -> shows(main, main.getString(R.string.inbox_send_empty_body)));
		assertTrue(top(main) instanceof AboutFeedbackFragment);
		// The refusal crouton has to time out first, or the "sent" crouton would queue behind it
		// and the wait below could time out.
		croutonTimePasses();

		// nanoTime makes the text unique, so the stored-feedback check cannot match an entry left
		// by another test on the same server.
		String text = "feedback " + System.nanoTime();
		((EditText) form.findViewById(R.id.edtFeedback)).setText(text);
		shadowOf(main).clickMenuItem(R.id.action_send);
		// A successful send leaves the feedback form and returns to the about screen.
		waitFor(() -> top(main) instanceof AboutFragment);
		waitFor(() -> shows(main, main.getString(R.string.about_feedback_sent_successfully)));
		assertTrue(Runner.server.stored("feedback").contains(text));
	}

	private static android.support.v4.app.Fragment top(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
