/*
 * Checks that the launched activity is the login screen and that its visible form holds username
 * and password text fields, the terms checkbox, and a sign-in button whose label matches the
 * login_sign_in_button string resource.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import net.norroria.android.ui.login.LoginActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void launcherShowsTheSignInForm() throws Exception {
		Activity login = launch();
		assertTrue(login instanceof LoginActivity);
		// The fields are inspected only after the form layout has become visible.
		waitFor(() -> login.findViewById(R.id.layoutLoginForm).getVisibility() == android.view.View.VISIBLE);
		assertTrue(login.findViewById(R.id.txtUsername) instanceof EditText);
		assertTrue(login.findViewById(R.id.txtPassword) instanceof EditText);
		assertTrue(login.findViewById(R.id.chkAcceptTerms) instanceof CheckBox);
		Button signIn = login.findViewById(R.id.btnSignIn);
		assertEquals(login.getString(R.string.login_sign_in_button), signIn.getText().toString());
	}
}
