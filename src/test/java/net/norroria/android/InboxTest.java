/*
 * Runs the inbox jobs end to end against the shared server: reading and removing messages,
 * replying and checking the reply from the receiving side, and composing to recipients picked by
 * category and class. switchUser moves between accounts. The static helpers find views by their
 * shown text, tap or long-press list rows, pull lists down through the SwipeRefreshLayout's
 * listener, and wait out croutons; HomeworkTest uses some of them. row searches only the
 * ListView's laid-out children, so a row must be laid out to be found; the class's h2000dp
 * qualifier gives a 2000dp-tall screen.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.UUID;

import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.ui.ESchoolSuperListView;
import net.norroria.android.ui.fragments.FindRecipientsFragment;
import net.norroria.android.ui.fragments.InboxItemFragment;
import net.norroria.android.ui.fragments.InboxReplyFragment;
import net.norroria.android.ui.fragments.NewMessageFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inbox, reading, replying and writing messages (jobs J8 to J10); list helpers for the other list screens. */
@Config(qualifiers = "h2000dp")
public class InboxTest extends AppTest {
	/**
	 * A SlideMenu id, as openDrawerItem expects, not a row position.
	 */
	static final int INBOX = 2;

	@Test
	public void inboxOpensMessagesRefreshesOnlyNewerOnesAndRemovesLocally() throws Exception {
		Activity main = signIn("parent", "parent1");
		Fragment inbox = openDrawerItem(main, INBOX);
		// The test waits for one known subject before checking the others.
		waitFor(() -> text(inbox).contains("Class trip"));
		for (String subject : new String[] {"Anna's reading", "Ben's maths test", "New term dates"})
			assertTrue(text(inbox).contains(subject));

		// The list comes without bodies: opening a message fetches its body.
		tapRow(inbox, "Class trip");
		waitFor(() -> top(main) instanceof InboxItemFragment && text(top(main)).contains("We go to the museum next Wednesday."));
		// Back pops the message screen and returns to the same inbox fragment instance.
		main.onBackPressed();
		waitFor(() -> top(main) == inbox);

		longPressRow(inbox, "Anna's reading");
		// Item 0 of the long-press dialog is the one that leads to a confirmation naming the
		// message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Anna's reading"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal crouton is waited out, so the crouton from a later step can show.
		expectAlert(main, "Message removed");
		assertFalse(text(inbox).contains("Anna's reading"));

		// Refreshes ask only for messages newer than the newest one seen, so the removed one stays away.
		for (int i = 0; i < 2; i++) {
			// Each pull must still keep the removed message out while keeping the others.
			pull(inbox);
			assertFalse(text(inbox).contains("Anna's reading"));
			assertTrue(text(inbox).contains("Ben's maths test"));
		}
	}

	@Test
	public void replyReachesTheSenderAndIsNotOfferedForNoReplyMessages() throws Exception {
		Activity main = signIn("parent", "parent1");
		Fragment inbox = openDrawerItem(main, INBOX);
		waitFor(() -> text(inbox).contains("New term dates"));
		tapRow(inbox, "New term dates");
		waitFor(() -> text(top(main)).contains("The new term dates are on the bulletin board."));
		// One more looper step lets the action bar's items appear before the test checks that
		// "Reply" is absent.
		waitFor(() -> true);
		assertNull(find(main.getWindow().getDecorView(), "Reply"));
		main.onBackPressed();

		waitFor(() -> top(main) == inbox);
		tapRow(inbox, "Class trip");
		waitFor(() -> text(top(main)).contains("We go to the museum next Wednesday."));
		tap(main, "Reply");
		assertTrue(top(main) instanceof InboxReplyFragment);
		// An empty body is refused before anything is sent.
		tap(main, "Send");
		expectAlert(main, "Please enter a text");

		// The random suffix makes the reply unique, so the teacher-side check matches only this
		// run.
		String reply = "reply " + UUID.randomUUID();
		((EditText) top(main).getView().findViewById(R.id.edtBody)).setText(reply);
		tap(main, "Send");
		expectAlert(main, "Reply sent");

		Activity teacher = switchUser(main, "teacher", "teacher1");
		Fragment teachersInbox = openDrawerItem(teacher, INBOX);
		// The reply reaches the teacher with "RE: " before the original subject.
		waitFor(() -> text(teachersInbox).contains("RE: Class trip"));
		tapRow(teachersInbox, "RE: Class trip");
		waitFor(() -> text(top(teacher)).contains(reply));
		// The reply shows the sending parent's name.
		assertTrue(text(top(teacher)).contains("Eva Berg"));
	}

	@Test
	public void newMessageGoesToRecipientsPickedByCategoryAndClass() throws Exception {
		Activity main = signIn("parent", "parent1");
		openDrawerItem(main, INBOX);
		tap(main, "New message");
		Fragment compose = top(main);
		assertTrue(compose instanceof NewMessageFragment);
		tap(main, "Send");
		expectAlert(main, "Please choose at least one recipient");

		compose.getView().findViewById(R.id.txtRecipients).performClick();
		waitFor(() -> top(main) instanceof FindRecipientsFragment);
		Fragment picker = top(main);
		// Parents and students are listed by class, starting with the first class.
		waitFor(() -> text(picker).contains("Anna Berg\n(mother Eva Berg)") && text(picker).contains("Carl Holm\n(father Lars Holm)"));
		select(picker, R.id.spnCategory, 1);
		// find needs a view whose whole text is the name, so this waits for rows that show the
		// name on its own.
		waitFor(() -> find(picker.getView(), "Anna Berg") != null && find(picker.getView(), "Carl Holm") != null);
		tap(picker.getView(), "Anna Berg");
		// A tapped row is marked selected.
		assertTrue(find(picker.getView(), "Anna Berg").isSelected());
		select(picker, R.id.spnClass, 1);
		// Changing the class replaces the rows, but the earlier pick is kept, as the recipients
		// text checked below shows.
		waitFor(() -> text(picker).contains("Ben Berg") && text(picker).contains("Dina Lund") && !text(picker).contains("Anna Berg"));
		select(picker, R.id.spnCategory, 2);
		waitFor(() -> find(picker.getView(), "Olga Nilsen") != null && find(picker.getView(), "Per Dahl") != null);
		// In this category the class row is hidden.
		assertEquals(View.GONE, picker.getView().findViewById(R.id.rowClass).getVisibility());
		tap(picker.getView(), "Olga Nilsen");
		tap(main, "OK");
		waitFor(() -> top(main) == compose);
		String recipients = ((TextView) compose.getView().findViewById(R.id.txtRecipients)).getText().toString();
		// The recipients text is the assertion's message, so a failure shows what was actually
		// listed.
		assertTrue(recipients, recipients.contains("Anna Berg") && recipients.contains("Olga Nilsen"));

		// The compose screen checks recipients first, then the subject, then the body, refusing at
		// each step with its own crouton.
		tap(main, "Send");
		expectAlert(main, "Please enter a subject");
		String subject = "subject " + UUID.randomUUID();
		((EditText) compose.getView().findViewById(R.id.edtSubject)).setText(subject);
		tap(main, "Send");
		expectAlert(main, "Please enter a message");
		((EditText) compose.getView().findViewById(R.id.edtBody)).setText("See you at the museum.");
		tap(main, "Send");
		expectAlert(main, "Message sent");

		// The message is then looked for in the student's inbox and in the teacher's inbox, each
		// after a switch of user.
		Activity student = switchUser(main, "student", "student1");
		Fragment studentsInbox = openDrawerItem(student, INBOX);
		waitFor(() -> text(studentsInbox).contains(subject));
		Activity teacher = switchUser(student, "teacher", "teacher1");
		Fragment teachersInbox = openDrawerItem(teacher, INBOX);
		waitFor(() -> text(teachersInbox).contains(subject));
		tapRow(teachersInbox, subject);
		waitFor(() -> text(top(teacher)).contains("See you at the museum."));
	}

	/**
	 * The fragment in the container is the screen shown on top.
	 */
	static Fragment top(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static String text(Fragment fragment) {
		return screen(fragment.getView());
	}

	static ESchoolSuperListView list(Fragment fragment) {
		return (ESchoolSuperListView) fragment.getView().findViewById(R.id.list);
	}

	/** The listener that the list's SwipeRefreshLayout calls when the user pulls the list down. */
	static SwipeRefreshLayout.OnRefreshListener refreshListener(Fragment fragment) throws Exception {
		// Reads the support library's private mListener field, because the test cannot perform a
		// real pull gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		return (SwipeRefreshLayout.OnRefreshListener) listener.get(list(fragment).getSwipeToRefresh());
	}

	/** Pulls the list down and waits for the list the answer gives. */
	static void pull(Fragment fragment) throws Exception {
		// The current adapter is kept, so the wait can tell when the list has been rebuilt.
		ListAdapter before = list(fragment).getList().getAdapter();
		// The request ends before its answer is parsed; the list is rebuilt again once the answer is posted.
		Answers answers = new Answers();
		// The counter is registered before onRefresh, so an answer posted right away is still
		// counted. It is unregistered in finally, so it never stays on the bus after a failure.
		ESchoolApplication.eventBus.register(answers);
		try {
			refreshListener(fragment).onRefresh();
			// All three must hold: an answer has been posted, the adapter has been replaced, and
			// the refresh indicator has stopped.
			waitFor(() -> answers.count > 0 && list(fragment).getList().getAdapter() != before && !list(fragment).getSwipeToRefresh().isRefreshing());
		} finally {
			ESchoolApplication.eventBus.unregister(answers);
		}
	}

	/** Counts the answers posted on the event bus, which the list screens also get. */
	public static class Answers {
		int count;

		/**
		 * Called once for every JsonResponse posted while the counter is registered.
		 */
		public void onEvent(JsonResponse answer) {
			count++;
		}
	}

	/**
	 * The index is among the laid-out children. It equals the adapter position that
	 * performItemClick expects only when the first laid-out row is position 0.
	 */
	static int row(Fragment fragment, String text) {
		ListView rows = list(fragment).getList();
		for (int i = 0; i < rows.getChildCount(); i++)
			if (screen(rows.getChildAt(i)).contains(text))
				return i;
		// fail throws, so the -1 after it is never returned.
		fail("no row shows " + text);
		return -1;
	}

	static void tapRow(Fragment fragment, String text) throws Exception {
		shadowOf(list(fragment).getList()).performItemClick(row(fragment, text));
		// One looper step lets the click take effect.
		waitFor(() -> true);
	}

	static void longPressRow(Fragment fragment, String text) throws Exception {
		ListView rows = list(fragment).getList();
		int i = row(fragment, text);
		// The listener is called directly with the row's view, position and id.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
		waitFor(() -> true);
	}

	/** Taps the visible view that shows exactly this text: a button, a word in the action bar. */
	static void tap(Activity activity, String text) throws Exception {
		tap(activity.getWindow().getDecorView(), text);
	}

	static void tap(View root, String text) throws Exception {
		View view = find(root, text);
		if (view == null) fail("nothing shows " + text);
		view.performClick();
		// One looper step lets the click take effect.
		waitFor(() -> true);
	}

	static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		// The whole text must equal the given text. The first match in depth-first child order
		// wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View view = find(((ViewGroup) root).getChildAt(i), text);
				if (view != null) return view;
			}
		return null;
	}

	/** Picks a spinner entry; the selection fires once, on layout, as on a phone (setSelection(int) fires twice here). */
	static void select(Fragment fragment, int spinnerId, int position) throws Exception {
		((Spinner) fragment.getView().findViewById(spinnerId)).setSelection(position, false);
		// One looper step lets the layout fire the selection.
		waitFor(() -> true);
	}

	/** Waits for the crouton, then lets its time run out as the user waits. */
	static void expectAlert(Activity activity, String text) throws Exception {
		// Only after the text shows does the crouton's time run out, so the next crouton is free
		// to show.
		waitFor(() -> shows(activity, text));
		croutonTimePasses();
	}
}
