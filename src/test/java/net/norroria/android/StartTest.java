/*
 * Covers the app start before sign-in. A newer version on the server brings an update dialog,
 * either optional or forced. Crashes are reported through the default uncaught-exception handler.
 * The tests set the server's latest version through Runner.server, and the @After method resets it
 * so that later tests start without an update dialog.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	@After
	public void restoreLatestVersion() {
		// Runs after every test, also after failed ones, since each test here changes the server's
		// latest version.
		Runner.server.setLatestVersion(2, 1, false);
	}

	private static AlertDialog updateDialog(Activity login) throws Exception {
		// The dialog appears only after the start-up check is answered, so it is awaited first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(screen(dialog.getWindow().getDecorView()).contains("A new version of the app is available."));
		return dialog;
	}

	@Test
	public void newerVersionShowsUpdateDialogAndRemindLaterGoesOnToSignIn() throws Exception {
		// Higher than the value the @After method restores, and not forced.
		Runner.server.setLatestVersion(2, 2, false);
		Activity login = launch();
		AlertDialog dialog = updateDialog(login);
		assertEquals(login.getString(R.string.check_version_update_available_dialog_title),
				shadowOf(dialog).getTitle().toString());
		// The negative button is "remind later", which must hide the dialog and go on to the login
		// form.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> login.findViewById(R.id.layoutLoginForm).getVisibility() == View.VISIBLE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcedUpdateOffersNoRemindLaterAndClosesTheApp() throws Exception {
		Runner.server.setLatestVersion(2, 2, true);
		Activity login = launch();
		AlertDialog dialog = updateDialog(login);
		assertEquals(login.getString(R.string.check_version_forced_update_available_dialog_title),
				shadowOf(dialog).getTitle().toString());
		// A forced update hides the negative button, so the user cannot put the update off.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] browser = new Intent[1];
		// The assignment inside the lambda keeps the intent, because getNextStartedActivity takes
		// it off the shadow's queue, and a second call would not return it again.
		waitFor(() -> (browser[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
		assertEquals("http://127.0.0.1/app.apk", browser[0].getDataString());
		// After handing off to the browser, the login screen closes the app.
		assertTrue(login.isFinishing());
	}

	@Test
	public void uncaughtCrashIsReportedToTheCrashAddress() throws Exception {
		launch();
		File dir = context().getFilesDir();
		// Calling the handler directly imitates a crash without ending the test thread. The
		// nanoTime suffix makes the message differ on every run.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("crash " + System.nanoTime()));
		// Exactly one report file starting with "crash-" must be written for the one crash.
		File[] reports = dir.listFiles((d, name) -> name.startsWith("crash-"));
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report.contains("To: crash-reports@mail.example"));
		assertTrue(report.contains("IllegalStateException: crash"));
	}
}
