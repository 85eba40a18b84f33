/*
 * Drives the news screen as the teacher. It checks that the newest bulletin board notices,
 * homework and inbox messages appear under headers in that order. It then has the parent send a
 * message straight through the server protocol, pulls to refresh and expects the message under the
 * inbox header. Finally it taps one row of each kind and checks that the matching detail screen
 * opens. The screen helpers come from InboxTest; assertInOrder and post are reused by other tests.
 */
package net.norroria.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.norroria.android.InboxTest.pull;
import static net.norroria.android.InboxTest.tapRow;
import static net.norroria.android.InboxTest.text;
import static net.norroria.android.InboxTest.top;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.norroria.android.json.model.request.LoginRequest;
import net.norroria.android.ui.fragments.HomeworkItemFragment;
import net.norroria.android.ui.fragments.InboxItemFragment;
import net.norroria.android.ui.fragments.NewsListFragment;
import net.norroria.android.ui.fragments.NoticeItemFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Latest news, the first screen (job J7). */
@Config(qualifiers = "h2000dp")
public class NewsTest extends AppTest {

	@Test
	public void newsShowsNewestThreeOfEachUnderHeadersRefreshesOnPullAndOpensRows() throws Exception {
		Activity main = signIn("teacher", "teacher1");
		Fragment news = top(main);
		assertTrue(news instanceof NewsListFragment);
		// The inbox header is the last section, so waiting for it means all three have loaded; the
		// trailing newline matches the header line rather than the word inside other text.
		waitFor(() -> text(news).contains("Inbox\n"));
		String shown = text(news);
		assertTrue(shown, shown.startsWith("Bulletin board\nParents' evening\n"));
		assertInOrder(shown, "Bulletin board\n", "Parents' evening", "Library books", "Sports day",
				"Homework\n", "English words", "Maths: page 42", "Fractions", "Inbox\n");
		// Items past the newest three of their kind must not appear.
		assertFalse(shown.contains("Welcome back"));
		assertFalse(shown.contains("Reading: chapter 3"));

		// The parent writes to the teacher from her own phone; a pull brings it into the news.
		String subject = "news " + UUID.randomUUID();
		// The password is sent as LoginRequest.sha1 of the plain one; recipient '21' is the same
		// id as TEACHER_ID in NotificationTest.
		String token = post("{action: 'login', language: 'en', username: 'parent', password: '" + LoginRequest.sha1("parent1") + "'}").get("token").getAsString();
		assertTrue(post("{action: 'sendMessage', language: 'en', token: '" + token + "', recipient: ['21'], subject: '" + subject
				+ "', body: 'Can we meet on Friday?'}").get("success").getAsBoolean());
		pull(news);
		waitFor(() -> text(news).contains(subject));
		assertInOrder(text(news), "Inbox\n", subject);

		tapRow(news, "Library books");
		waitFor(() -> top(main) instanceof NoticeItemFragment && text(top(main)).contains("Please return all library books this week."));
		main.onBackPressed();
		// Back must return the very same news fragment instance, checked by identity, before the
		// next row is tapped.
		waitFor(() -> top(main) == news);
		tapRow(news, "Fractions");
		waitFor(() -> top(main) instanceof HomeworkItemFragment && text(top(main)).contains("Finish the fractions worksheet."));
		main.onBackPressed();
		waitFor(() -> top(main) == news);
		tapRow(news, subject);
		waitFor(() -> top(main) instanceof InboxItemFragment && text(top(main)).contains("Can we meet on Friday?"));
	}

	static void assertInOrder(String shown, String... texts) {
		// Each text is searched from where the previous one was found, which enforces order: with
		// shown "ab" and texts "b", "a", "b" is found at 1, then "a" is not found from 1, so the
		// assertion fails. Because the search restarts at the match itself, two equal texts can
		// match the same place.
		int at = 0;
		for (String text : texts) {
			at = shown.indexOf(text, at);
			assertTrue(text + " in order in:\n" + shown, at >= 0);
		}
	}

	/** One request of the server's protocol, as another user's phone sends it. */
	static JsonObject post(String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(AppTest.Runner.server.webserviceUrl()).openConnection();
		connection.setDoOutput(true);
		// The JSON is parsed and written out again before sending, so callers can write Gson's
		// lenient form, with single quotes and unquoted keys, while the server receives strict
		// JSON.
		connection.getOutputStream().write(JsonParser.parseString(json).toString().getBytes(UTF_8));
		// Reading the input stream is what completes the exchange; HttpURLConnection throws an
		// IOException here on an HTTP error status.
		return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), UTF_8)).getAsJsonObject();
	}
}
