/*
 * Tests the personal data screen and the two screens its menu opens, privacy settings and change
 * password, against the test server. Each test changes data on the server and restores the seed in
 * a finally block through call, which logs in and sends one protocol action directly, so later
 * tests and runs start from the same state. top, text and toggle read the fragment in the
 * container and its views.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.norroria.android.controller.Controllers;
import net.norroria.android.json.model.request.LoginRequest;
import net.norroria.android.ui.MainActivity;
import net.norroria.android.ui.fragments.ChangePasswordFragment;
import net.norroria.android.ui.fragments.MyProfileFragment;
import net.norroria.android.ui.fragments.PrivacySettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J18 my profile, J19 privacy settings, J20 change password. */
public class ProfileTest extends AppTest {

	/**
	 * Drawer item id of the personal data screen, which TITLES in NavigationTest maps to
	 * title_my_profile.
	 */
	private static final int PERSONAL_DATA = 9;

	@Test
	public void profileShowsStoredDetailsAndUpdateSendsAndStoresThem() throws Exception {
		// The server's current profile is saved before anything changes, so the finally block can
		// send it back through updateSelfInfo.
		JsonObject seed = call("teacher", "teacher1", "getSelfInfo", new JsonObject()).getAsJsonObject("data");
		try {
			Activity main = signIn("teacher", "teacher1");
			View form = openDrawerItem(main, PERSONAL_DATA).getView();
			assertEquals("Olga", text(form, R.id.edtFullName));
			assertEquals("olga.nilsen@example.org", text(form, R.id.edtEmail));
			assertEquals("98765432", text(form, R.id.edtMobile));

			// A nanoTime suffix makes the city differ from whatever an earlier run left, so the
			// assertions cannot pass on stale data.
			String city = "City " + System.nanoTime();
			((EditText) form.findViewById(R.id.edtCity)).setText(city);
			((EditText) form.findViewById(R.id.edtMobile)).setText("555 0101");
			form.findViewById(R.id.txtDateOfBirth).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months count from 0, so month 1 is February; that is why the stored date
			// below is 1976-02-15.
			picker.updateDate(1976, 1, 15);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waiting for the year in the field confirms that the picker's choice reached the form
			// before Update is pressed.
			waitFor(() -> text(form, R.id.txtDateOfBirth).contains("1976"));
			form.findViewById(R.id.btnUpdate).performClick();
			waitFor(() -> shows(main, main.getString(R.string.my_profile_updated_successfully)));

			// The new values must be in the app's cached selfInfo and also on the server, where
			// they are read back with a fresh login.
			assertEquals(city, Controllers.selfInfo.get().city);
			assertEquals("1976-02-15", Controllers.selfInfo.get().dateOfBirth);
			JsonObject stored = call("teacher", "teacher1", "getSelfInfo", new JsonObject()).getAsJsonObject("data");
			assertEquals(city, stored.get("city").getAsString());
			assertEquals("555 0101", stored.get("mobile").getAsString());
			assertEquals("1976-02-15", stored.get("dateOfBirth").getAsString());
			// The first name was not edited, so it must come back unchanged after the update.
			assertEquals("Olga", stored.get("firstname").getAsString());
		} finally {
			call("teacher", "teacher1", "updateSelfInfo", seed);
		}
	}

	@Test
	public void privacySettingsLoadFromServerAndSaveCloses() throws Exception {
		try {
			MainActivity main = (MainActivity) signIn("parent", "parent1");
			openDrawerItem(main, PERSONAL_DATA);
			View privacy = openFromProfileMenu(main, R.id.action_privacy_settings, PrivacySettingsFragment.class);
			// The form shows when the answer is in, a moment before the toggles are set from it.
			waitFor(() -> toggle(privacy, R.id.tglPhone).isChecked());
			// These are the seed states, which the finally block restores: email shown, phone
			// hidden, address shown.
			assertFalse(toggle(privacy, R.id.tglEmail).isChecked());
			assertTrue(toggle(privacy, R.id.tglPhone).isChecked());
			assertFalse(toggle(privacy, R.id.tglAddress).isChecked());

			toggle(privacy, R.id.tglEmail).performClick();
			privacy.findViewById(R.id.btnSave).performClick();
			waitFor(() -> shows(main, main.getString(R.string.privacy_settings_saved_successfully)));
			// The profile must be back on top before reopening, so the second privacy screen loads
			// again from the server.
			waitFor(() -> top(main) instanceof MyProfileFragment);

			View again = openFromProfileMenu(main, R.id.action_privacy_settings, PrivacySettingsFragment.class);
			waitFor(() -> toggle(again, R.id.tglEmail).isChecked());
			assertTrue(toggle(again, R.id.tglPhone).isChecked());
			assertFalse(toggle(again, R.id.tglAddress).isChecked());
		} finally {
			JsonObject seed = new JsonObject();
			seed.addProperty("hideEmail", false);
			seed.addProperty("hideTelephone", true);
			seed.addProperty("hideAddress", false);
			call("parent", "parent1", "updatePrivacySetting", seed);
		}
	}

	@Test
	public void changedPasswordIsTheOneTheNextSignInNeeds() throws Exception {
		// The new password is unique per run; the finally block signs in with it to set the old
		// password back.
		String newPassword = "pw" + System.nanoTime();
		try {
			MainActivity main = (MainActivity) signIn("student", "student1");
			openDrawerItem(main, PERSONAL_DATA);
			View form = openFromProfileMenu(main, R.id.action_change_password, ChangePasswordFragment.class);
			// Save with both fields empty must be refused first, then a mismatched repeat; each
			// error message is checked before the next step.
			form.findViewById(R.id.btnSave).performClick();
			waitFor(() -> shows(main, main.getString(R.string.change_password_error_password_empty)));
			croutonTimePasses();
			((EditText) form.findViewById(R.id.edtNewPassword)).setText(newPassword);
			((EditText) form.findViewById(R.id.edtNewPasswordAgain)).setText(newPassword + "x");
			form.findViewById(R.id.btnSave).performClick();
			waitFor(() -> shows(main, main.getString(R.string.change_password_error_passwords_dont_match)));
			croutonTimePasses();
			((EditText) form.findViewById(R.id.edtNewPasswordAgain)).setText(newPassword);
			form.findViewById(R.id.btnSave).performClick();
			waitFor(() -> shows(main, main.getString(R.string.change_password_saved_successfully)));
			waitFor(() -> top(main) instanceof MyProfileFragment);
			croutonTimePasses();

			// The next start signs in by itself with the stored password, now the new one.
			assertTrue(next(launch()) instanceof MainActivity);
		} finally {
			JsonObject seed = new JsonObject();
			seed.addProperty("password", LoginRequest.sha1("student1"));
			// updatePassword is sent the sha1 of the old password, in the same hashed form that
			// call uses for logins.
			call("student", newPassword, "updatePassword", seed);
		}
	}

	private static View openFromProfileMenu(MainActivity main, int itemId, Class<? extends Fragment> expected) throws Exception {
		shadowOf(main).clickMenuItem(itemId);
		// Waits until the container holds the expected fragment before returning its view.
		waitFor(() -> expected.isInstance(top(main)));
		return top(main).getView();
	}

	private static Fragment top(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ToggleButton toggle(View root, int id) {
		return (ToggleButton) root.findViewById(id);
	}

	/** Signs in through the protocol and sends one action with params; gives the answer. */
	static JsonObject call(String username, String password, String action, JsonObject params) throws Exception {
		JsonObject login = new JsonObject();
		login.addProperty("action", "login");
		login.addProperty("username", username);
		login.addProperty("password", LoginRequest.sha1(password));
		JsonObject request = params.deepCopy();
		request.addProperty("action", action);
		request.add("token", post(login).get("token"));
		JsonObject answer = post(request);
		assertTrue(answer.toString(), answer.get("success").getAsBoolean());
		return answer;
	}

	/**
	 * Sends the JsonObject as it is and closes both streams with try-with-resources; reading the
	 * input stream throws an IOException on an HTTP error status.
	 */
	private static JsonObject post(JsonObject request) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(Runner.server.webserviceUrl()).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}
}
