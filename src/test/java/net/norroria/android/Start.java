/*
 * Prints the test server's URL and a text dump of the first screen. That screen comes from a plain
 * launch, or from a sign-in when a username is given as a system property.
 */
package net.norroria.android;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start as a user has it here (not part of the test run): the school server replacement
 * on 127.0.0.1, LoginActivity launched as Android's launcher would, and what its screen shows.
 * Run it with: mvn -q test -Dtest=Start (add -Dusername=.. -Dpassword=.. to sign in as well).
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("School server replacement: " + System.getProperty("eschool.webservice.url"));
		String username = System.getProperty("username");
		// Without -Dusername only the launch happens; given a username without a password, null is
		// passed on as the password.
		Activity shown = username == null ? launch() : signIn(username, System.getProperty("password"));
		runFor(2000); // the screen's own requests answered
		System.out.println("Screen of " + shown.getClass().getSimpleName() + ":");
		System.out.println(screen(shown.getWindow().getDecorView()));
	}
}
