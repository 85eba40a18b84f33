/*
 * Drives the login screen as a user would. loginForm launches the app and waits for the form; type
 * fills the three fields and taps sign in. The tests cover the form's own checks, a password the
 * server rejects, a correct sign-in that opens the news screen, automatic sign-in on a later
 * start, the terms page and password recovery. Expected texts other than string resources are the
 * test server's messages.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import net.norroria.android.ui.MainActivity;
import net.norroria.android.ui.fragments.NewsListFragment;
import net.norroria.android.ui.login.LoginTermsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTest {

	private static Activity loginForm() throws Exception {
		// The form only turns visible some time after launch, so callers wait for it before
		// typing.
		Activity login = launch();
		waitFor(() -> login.findViewById(R.id.layoutLoginForm).getVisibility() == View.VISIBLE);
		return login;
	}

	private static void type(Activity login, String username, String password, boolean terms) {
		((EditText) login.findViewById(R.id.txtUsername)).setText(username);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		((CheckBox) login.findViewById(R.id.chkAcceptTerms)).setChecked(terms);
		// The tap starts the form's checks and, if they pass, the sign-in request.
		login.findViewById(R.id.btnSignIn).performClick();
	}

	@Test
	public void signInChecksTheFormThenSyncsAndOpensTheNewsScreen() throws Exception {
		Activity login = loginForm();
		// With every field empty, both text fields get their error at once (asserted without
		// waiting), while the terms message appears only later.
		type(login, "", "", false);
		String required = login.getString(R.string.error_field_required);
		assertEquals(required, ((EditText) login.findViewById(R.id.txtUsername)).getError().toString());
		assertEquals(required, ((EditText) login.findViewById(R.id.txtPassword)).getError().toString());
		waitFor(() -> shows(login, login.getString(R.string.error_terms_not_accepted)));

		// The wrong password passes the local checks; the server's refusal is shown and no other
		// screen is started.
		type(login, "parent", "wrong", true);
		waitFor(() -> shows(login, "Wrong username or password"));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, "parent", "parent1", true);
		// next gives the activity that the login screen started; the login screen itself must be
		// finishing.
		MainActivity main = (MainActivity) next(login);
		assertTrue(login.isFinishing());
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		assertEquals(11, drawer.getCount()); // the parent's ten items and sign-out
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsListFragment);
		// The welcome text comes after the sync, so it is awaited while the drawer and container
		// were checked at once.
		waitFor(() -> shows(main, "Welcome, Eva"));
		assertEquals(main.getString(R.string.title_latest_news), main.getSupportActionBar().getTitle());
		// The sync before it stored the latest news, which the news screen lists.
		assertTrue(shows(main, "Sports day"));
	}

	@Test
	public void nextStartSignsInWithTheStoredUsernameAndPassword() throws Exception {
		signIn("student", "student1");
		// A second launch after a sign-in goes on to the main screen without waiting for the form,
		// using the stored username and password.
		Activity login = launch();
		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		assertTrue(login.isFinishing());
	}

	@Test
	public void termsLinkShowsTheServersTermsPage() throws Exception {
		Activity login = loginForm();
		login.findViewById(R.id.txtLinkTerms).performClick();
		Activity terms = next(login);
		assertTrue(terms instanceof LoginTermsActivity);
		assertTrue(shows(terms, terms.getString(R.string.title_activity_login_terms)));
		WebView web = terms.findViewById(R.id.webTerms);
		// The terms page is passed to the WebView as data with a base URL, which the shadow
		// records, so the wait ends once the page has arrived.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Terms of use"));
		// The page names the language, which shows the request was sent with the app's language.
		assertTrue(page.contains("Language: en"));
	}

	@Test
	public void forgotPasswordAsksForAnEmailAndShowsTheServersAnswer() throws Exception {
		Activity login = loginForm();
		login.findViewById(R.id.txtLinkRecoverPassword).performClick();
		// The latest dialog is the one the recovery link just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's errors appear inside its own window, so its text is read from its decor
		// view, not from the login screen.
		View window = dialog.getWindow().getDecorView();
		EditText email = dialog.findViewById(R.id.edtEmail);
		View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		// An empty address is refused locally before any request is sent.
		ok.performClick();
		waitFor(() -> screen(window).contains(login.getString(R.string.recover_password_error_email_empty)));

		email.setText("nobody@example.org");
		ok.performClick();
		// An address unknown to the server gets its error in the dialog, which stays open for
		// another try.
		waitFor(() -> screen(window).contains("No account uses this e-mail address"));
		assertTrue(dialog.isShowing());

		email.setText("eva.berg@example.org");
		ok.performClick();
		// A known address closes the dialog, and the confirmation then shows on the login screen.
		waitFor(() -> !dialog.isShowing());
		waitFor(() -> shows(login, "A link to reset your password has been sent to eva.berg@example.org"));
	}
}
