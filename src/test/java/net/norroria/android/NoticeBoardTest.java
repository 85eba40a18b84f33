/*
 * Checks the bulletin board opened from drawer item 7. It must list every notice from the server,
 * newest first, and open the one tapped. A second test swaps the server's notices for an empty
 * list to see the empty-list text, restores them, then pulls to refresh and expects the notices
 * back.
 */
package net.norroria.android;

import static net.norroria.android.InboxTest.list;
import static net.norroria.android.InboxTest.pull;
import static net.norroria.android.InboxTest.tapRow;
import static net.norroria.android.InboxTest.text;
import static net.norroria.android.InboxTest.top;
import static net.norroria.android.NewsTest.assertInOrder;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.Fragment;

import net.norroria.android.ui.fragments.NoticeItemFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The bulletin board (job J16). */
@Config(qualifiers = "h2000dp")
public class NoticeBoardTest extends AppTest {

	@Test
	public void boardListsNoticesNewestFirstFromTheServerAndOpensOne() throws Exception {
		Activity main = signIn("student", "student1");
		Fragment board = openDrawerItem(main, 7);
		// Sign-in brought only the newest three; the board asks the server for all.
		waitFor(() -> text(board).contains("Welcome back"));
		assertInOrder(text(board), "Parents' evening", "Library books", "Sports day", "Welcome back");

		tapRow(board, "Sports day");
		waitFor(() -> top(main) instanceof NoticeItemFragment && text(top(main)).contains("Sports day is on the 14th. Bring trainers."));
	}

	@Test
	public void emptyBoardSaysSoUntilNoticesCome() throws Exception {
		// replace returns the previous value; the finally block puts it back so later tests see
		// the seeded notices even if the wait fails.
		String notices = Runner.server.replace("notices", "[]");
		Activity main = signIn("student", "student1");
		Fragment board = openDrawerItem(main, 7);
		String empty = main.getString(R.string.notices_empty_list);
		try {
			// The test requires both a finished refresh and the empty text, so the check is made
			// once the server's empty answer is in.
			waitFor(() -> !list(board).getSwipeToRefresh().isRefreshing() && text(board).contains(empty));
		} finally {
			Runner.server.replace("notices", notices);
		}
		// An answer to the board's first request may still be on its way, so the pull's own one is waited for.
		pull(board);
		waitFor(() -> text(board).contains("Welcome back"));
		// Once notices are listed, the empty-list text must be gone.
		assertFalse(text(board).contains(empty));
	}
}
