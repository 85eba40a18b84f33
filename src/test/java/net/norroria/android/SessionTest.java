/*
 * Checks how a signed-in session behaves against the test server. The main screen syncs at most
 * once per interval. An expired token is replaced by a silent new sign-in that repeats the
 * request. Sign-out removes the push registration, the server-side token and the local data. Each
 * test starts from signIn, reads stored state through Controllers.settings and the Controllers
 * tables, and asks the server directly through selfInfoWith whether a token is still accepted.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.Synchronizer;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.JsonResponse;
import net.norroria.android.model.Setting;
import net.norroria.android.ui.MainActivity;
import net.norroria.android.ui.login.LoginActivity;

import org.junit.Test;

public class SessionTest extends AppTest {

	/**
	 * Passing null as the default lets a caller read null as "the key is unset", which the
	 * sign-out test relies on for the cleared keys.
	 */
	private static String setting(String key) {
		return Controllers.settings.getString(key, null);
	}

	/** The server's answer to getSelfInfo with that token, sent as any client would. */
	private static String selfInfoWith(String token) throws Exception {
		// The request bypasses the app's own request classes, so no silent re-sign-in can hide an
		// expired token; the answer shows only what the server thinks of this token.
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("eschool.webservice.url")).openConnection();
		// Asking for output makes HttpURLConnection send a POST with the body written below.
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			// The try block closes the stream before getInputStream is called, so the whole body
			// is sent before the answer is read.
			out.write(("{\"action\":\"getSelfInfo\",\"language\":\"en\",\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		JsonObject answer = JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
		// Gives "ok" on success, else the server's message; the tests compare it with
		// "session_expired".
		return answer.get("success").getAsBoolean() ? "ok" : answer.get("message").getAsString();
	}

	@Test
	public void mainActivitySyncsOnlyOnceADay() throws Exception {
		signIn("parent", "parent1"); // the sign-in synced; the main screen's start sent nothing
		String synced = setting(Setting.LAST_SYNC_TIMESTAMP);
		// This puts the stored time one millisecond past the interval. With synced = T, the stored
		// value is T - MILLIS_BETWEEN_SYNCS - 1, so at any time from T on, the gap already exceeds
		// the interval.
		long aDayBefore = Long.parseLong(synced) - Synchronizer.MILLIS_BETWEEN_SYNCS - 1;
		// Emptying both tables makes any later refill proof that a new fetch took place.
		Controllers.selfInfo.clearTable();
		Controllers.notices.clearTable();

		start(new Intent(context(), MainActivity.class));
		// This gives a request time to be answered; since the last sync is recent, nothing may
		// arrive and the timestamp must stay as it was.
		runFor(500);
		assertEquals(synced, setting(Setting.LAST_SYNC_TIMESTAMP));
		assertNull(Controllers.selfInfo.get());
		assertEquals(0, Controllers.notices.getCount());

		// A day later the next start fetches again.
		Controllers.settings.put(Setting.LAST_SYNC_TIMESTAMP, aDayBefore);
		start(new Intent(context(), MainActivity.class));
		// Both tables must be filled again, which shows that the whole sync ran and not only part
		// of it.
		waitFor(() -> Controllers.selfInfo.get() != null && Controllers.notices.getCount() > 0);
		assertEquals("Eva", Controllers.selfInfo.get().firstname);
		// Greater-or-equal, because the clock may not have moved since the first sync.
		assertTrue(Long.parseLong(setting(Setting.LAST_SYNC_TIMESTAMP)) >= Long.parseLong(synced));

		// A day later again, with the network down: the sync fails, so the next start syncs.
		Controllers.settings.put(Setting.LAST_SYNC_TIMESTAMP, aDayBefore);
		// Cleared again so that the final start below can only pass by fetching anew.
		Controllers.selfInfo.clearTable();
		Runner.server.offline(true);
		try {
			start(new Intent(context(), MainActivity.class));
			runFor(500);
		} finally {
			// In finally, so a failed assertion cannot leave the server offline for later tests.
			Runner.server.offline(false);
		}
		// Back online, this start must fetch: the failed sync left the old timestamp in place.
		start(new Intent(context(), MainActivity.class));
		waitFor(() -> Controllers.selfInfo.get() != null);
	}

	@Test
	public void expiredSessionSignsInAgainSilentlyAndRepeatsTheRequest() throws Exception {
		MainActivity main = (MainActivity) signIn("parent", "parent1");
		String token = setting(Setting.LOGIN_TOKEN);
		// A one-element array lets the anonymous handler set a flag that the waitFor lambda can
		// read, since both need an effectively final variable.
		boolean[] loggedOut = { false };
		// The logout goes through the app's request layer; the stored LOGIN_TOKEN is read before
		// it, and the server is then asked whether that token still works.
		JsonRequests.logout(main, new JsonResponseHandler<JsonResponse>(JsonResponse.class) {
			@Override
			public void OnSuccess(JsonResponse response) {
				loggedOut[0] = true;
			}
		});
		waitFor(() -> loggedOut[0]);
		assertEquals("session_expired", selfInfoWith(token));

		openDrawerItem(main, 8); // today's lunch, fetched with the expired token
		// The lunch text only appears if the request with the expired token was answered after a
		// new sign-in.
		waitFor(() -> shows(main, "Kitchen "));
		// Not finishing shows that the expired session did not send the user back to the login
		// screen.
		assertFalse(main.isFinishing());
		// A different stored token, which the server accepts, shows that the silent sign-in
		// replaced it.
		assertNotEquals(token, setting(Setting.LOGIN_TOKEN));
		assertEquals("ok", selfInfoWith(setting(Setting.LOGIN_TOKEN)));
	}

	@Test
	public void signOutUnregistersPushLogsOutAndClearsTheLocalData() throws Exception {
		// A fake Play services package makes GooglePlayServicesUtil report SUCCESS, so the sign-in
		// below registers for push and stores a registration id.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(context().getPackageManager()).installPackage(playServices);
		MainActivity main = (MainActivity) signIn("parent", "parent1");
		String token = setting(Setting.LOGIN_TOKEN);
		String pushId = setting(Setting.GCM_REGISTRATION_ID);
		assertTrue(Runner.server.stored("device_tokens").contains(pushId));
		// Two children are stored for the parent before sign-out, so the empty count later shows
		// that the data was removed.
		assertEquals(2, Controllers.children.getCount());

		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		shadowOf(drawer).performItemClick(drawer.getCount() - 1); // the footer row: sign out
		// Checked right after the click, with no wait, so the main screen must start finishing at
		// once.
		assertTrue(main.isFinishing());
		Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		waitFor(() -> shows(login, "You have been signed out"));
		waitFor(() -> login.findViewById(R.id.layoutLoginForm).getVisibility() == View.VISIBLE);
		// The username field is filled in again on the login screen.
		assertEquals("parent", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());

		// The push unregistration and the clearing of the token end some time after the login
		// screen appears, hence the wait.
		waitFor(() -> !Runner.server.stored("device_tokens").contains(pushId) && setting(Setting.LOGIN_TOKEN) == null);
		assertEquals("session_expired", selfInfoWith(token));
		// A sum of zero means all three tables are empty.
		assertEquals(0, Controllers.children.getCount() + Controllers.notices.getCount() + Controllers.messages.getCount());
		assertNull(Controllers.selfInfo.get());
		// The key is passed as the assertion message, so a failure names the setting that was not
		// cleared.
		for (String key : Setting.SETTINGS_CLEAR_ON_LOGOUT)
			assertNull(key, setting(key));
		// The username is kept, which is what fills in the login form above.
		assertNotNull(setting(Setting.LOGIN_USERNAME));
	}
}
