package net.norroria.android;

import static net.norroria.android.InboxTest.tapRow;
import static net.norroria.android.InboxTest.text;
import static net.norroria.android.InboxTest.top;
import static net.norroria.android.NewsTest.assertInOrder;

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
}
