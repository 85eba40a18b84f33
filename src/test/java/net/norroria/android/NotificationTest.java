/*
 * Covers push notifications using Robolectric shadows. The settings checkbox must add and remove
 * the teacher's device token in the server's device_tokens store: the IGetUI client id without
 * Play services, and the GCM registration id once a package named like Play services is installed.
 * Other tests fake incoming pushes by broadcasting the intents IGetUI and GCM deliver, then read
 * the single posted notification's count, text, tap intent and delete intent. Every push first
 * cancels the posted notifications, so notification() always reads the newest one.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.quentindommerc.superlistview.SuperListview;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import net.norroria.android.controller.Controllers;
import net.norroria.android.model.Setting;
import net.norroria.android.ui.MainActivity;
import net.norroria.android.ui.fragments.BehaviourFragment;
import net.norroria.android.ui.fragments.HomeworkItemFragment;
import net.norroria.android.ui.fragments.InboxListFragment;
import net.norroria.android.ui.fragments.NoticeItemFragment;
import net.norroria.android.ui.fragments.NotificationSettingsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J21 notification settings (IGetUI here, GCM with Play services), J23 a push arrives. */
public class NotificationTest extends AppTest {

	/**
	 * tokenStored expects TEACHER_ID as the user id on every record, so only the teacher's tokens
	 * count; GCM and IGETUI are the type values stored with each token.
	 */
	private static final int TEACHER_ID = 21, GCM = 2, IGETUI = 6;

	@Test
	public void withoutPlayServicesSwitchRegistersIGetUIClientIdOnServer() throws Exception {
		MainActivity main = (MainActivity) signIn("teacher", "teacher1");
		CheckBox box = openNotificationSettings(main);
		// Signing in turned push on the first time; the PushManager handed over its client id.
		String clientId = Controllers.settings.getString(Setting.IGETUI_CLIENT_ID, null);
		assertTrue(box.isChecked());
		assertTrue(tokenStored(IGETUI, clientId));

		// The change reaches the server's store asynchronously, so the removal is waited for
		// rather than asserted at once.
		box.performClick();
		waitFor(() -> !tokenStored(IGETUI, clientId));
		assertFalse(box.isChecked());

		box.performClick();
		waitFor(() -> box.isEnabled() && tokenStored(IGETUI, clientId));
		assertTrue(box.isChecked());
		// Reopening the settings screen checks that the on state was kept, not only shown on the
		// old checkbox.
		assertTrue(openNotificationSettings(main).isChecked());
	}

	@Test
	public void withPlayServicesSwitchRegistersGcmIdOnServer() throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Installing a package with the Play services name in the shadow package manager is what
		// makes this test take the GCM path instead of IGetUI.
		shadowOf(context().getPackageManager()).installPackage(playServices);
		CheckBox box = openNotificationSettings((MainActivity) signIn("teacher", "teacher1"));
		String registrationId = Controllers.settings.getString(Setting.GCM_REGISTRATION_ID, null);
		assertTrue(box.isChecked());
		assertTrue(tokenStored(GCM, registrationId));

		box.performClick();
		waitFor(() -> !tokenStored(GCM, registrationId));
		assertFalse(box.isChecked());

		box.performClick();
		waitFor(() -> box.isEnabled() && box.isChecked());
		// The id is read again after switching back on, and that value is the one looked up on the
		// server.
		String newId = Controllers.settings.getString(Setting.GCM_REGISTRATION_ID, null);
		assertTrue(tokenStored(GCM, newId));
	}

	@Test
	public void pushShowsCountedNotificationWhoseTapOpensTheItem() throws Exception {
		Activity main = signIn("parent", "parent1");
		// Type 1 with id 2 is the payload whose tap below opens HomeworkItemFragment.
		pushIGetUI("{\"type\":1,\"id\":2,\"message\":\"New homework\"}");
		assertEquals("New homework", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, notification().number);

		// A GCM message arrives as a c2dm RECEIVE broadcast with its fields as string extras; type
		// 3 with id 4 opens the notice checked below.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.putExtra("type", "3").putExtra("id", "4").putExtra("message", "New notice");
		// Cancelling only clears the posted list so notification() reads the new one; the count
		// still carries on, as number 2 shows.
		manager().cancelAll();
		context().sendBroadcast(gcm.setPackage(context().getPackageName()));
		waitFor(() -> !shadowOf(manager()).getAllNotifications().isEmpty());
		assertEquals(2, notification().number);
		assertEquals("New notice", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The running screen opens the item; no second one is stacked on it.
		Activity opened = tap(notification(), main, NoticeItemFragment.class);
		assertSame(main, opened);
		waitFor(() -> shows(opened, "Parents' evening is on Thursday at 18:00."));
		pushIGetUI("{\"type\":1,\"id\":2,\"message\":\"New homework\"}");
		// Tapping has reset the count, so this push shows 1 again.
		assertEquals(1, notification().number);
		Activity homework = tap(notification(), opened, HomeworkItemFragment.class);
		waitFor(() -> shows(homework, "Do exercises 1 to 6 on page 42."));
	}

	@Test
	public void dismissingClearsCountAndEachTypeOpensItsScreen() throws Exception {
		Activity main = signIn("parent", "parent1");
		pushIGetUI("{\"type\":2,\"id\":9,\"message\":\"New message\"}");
		pushIGetUI("{\"type\":4,\"id\":11,\"message\":\"New comment\"}");
		assertEquals(2, notification().number);
		// Sending the delete intent stands in for the swipe; the always-true wait gives the app a
		// turn to handle it before the next push, which must then count from 1.
		notification().deleteIntent.send(); // the user swipes it away
		waitFor(() -> true);

		pushIGetUI("{\"type\":2,\"id\":9,\"message\":\"New message\"}");
		assertEquals(1, notification().number);
		Activity inbox = tap(notification(), main, InboxListFragment.class);
		waitFor(() -> !((SuperListview) top(inbox).getView().findViewById(R.id.list)).getSwipeToRefresh().isRefreshing());
		pushIGetUI("{\"type\":4,\"id\":11,\"message\":\"New comment\"}");
		Activity behaviour = tap(notification(), inbox, BehaviourFragment.class);
		// The wait also needs Controllers.avatars to hold an entry for id 11, the id sent in the
		// comment push.
		waitFor(() -> shows(behaviour, "Helped a classmate with maths.") && Controllers.avatars.getFromId(11) != null);
	}

	@Test
	public void noticeThatCannotBeFetchedStopsLoading() throws Exception {
		Activity main = signIn("parent", "parent1");
		pushIGetUI("{\"type\":3,\"id\":1,\"message\":\"New notice\"}"); // older than the three the sign-in stored
		// Offline, fetching the older notice fails; the finally block turns the server back on so
		// later tests are not affected.
		Runner.server.offline(true);
		try {
			Activity opened = tap(notification(), main, NoticeItemFragment.class);
			// The failure shows (after the welcome), and the screen stops loading.
			waitFor(() -> shows(opened, opened.getString(R.string.connection_error_unknown))
					&& top(opened).getView().findViewById(R.id.layoutStatus).getVisibility() == View.GONE);
		} finally {
			Runner.server.offline(false);
		}
	}

	private static CheckBox openNotificationSettings(MainActivity main) throws Exception {
		openDrawerItem(main, 9);
		shadowOf(main).clickMenuItem(R.id.action_notification_settings);
		waitFor(() -> top(main) instanceof NotificationSettingsFragment);
		return (CheckBox) top(main).getView().findViewById(R.id.chkNotificationsEnabled);
	}

	/**
	 * Builds the exact record expected in device_tokens and checks that the stored JSON array
	 * contains an equal element; a null token, as when the setting was never stored, always gives
	 * false.
	 */
	private static boolean tokenStored(int type, String token) {
		JsonObject d = new JsonObject();
		d.addProperty("type", type);
		d.addProperty("deviceToken", token);
		d.addProperty("user_id", TEACHER_ID);
		return token != null && JsonParser.parseString(Runner.server.stored("device_tokens")).getAsJsonArray().contains(d);
	}

	/** IGetUI's broadcast of a message (GET_MSG_DATA) to the app. */
	private static void pushIGetUI(String payload) throws Exception {
		// The action is built from the app's package name and the intent is limited to that
		// package, so only this app's receiver gets it.
		Intent intent = new Intent("com.igexin.sdk.action." + context().getPackageName()).setPackage(context().getPackageName());
		intent.putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		// Posted notifications are cancelled first, so the wait ends only when this push has
		// posted its own.
		manager().cancelAll();
		context().sendBroadcast(intent);
		waitFor(() -> !shadowOf(manager()).getAllNotifications().isEmpty());
	}

	private static NotificationManager manager() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification() {
		// Index 0 is the only posted notification, because every push helper cancels the rest
		// first.
		return shadowOf(manager()).getAllNotifications().get(0);
	}

	/**
	 * Taps the notification while running is on top: as Android does, a singleTop activity of the
	 * same class gets the intent itself; any other is started anew. Gives the activity that shows
	 * the expected screen.
	 */
	private static Activity tap(Notification notification, Activity running, Class<? extends Fragment> expected) throws Exception {
		notification.contentIntent.send();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity gives the intent the pending intent launched, because Robolectric
		// records started activities instead of routing them; it is handed to running only when
		// its target declares singleTop and is running's own class.
		boolean handedOn = context().getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				&& running.getClass().getName().equals(started.getComponent().getClassName());
		if (handedOn) InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, started);
		Activity activity = handedOn ? running : start(started);
		// Waits until the expected fragment is in the container of whichever activity received the
		// intent.
		waitFor(() -> expected.isInstance(top(activity)));
		return activity;
	}

	private static Fragment top(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
	}
}
