/*
 * Shared base of the Robolectric tests. Runner starts one SchoolServer when the runner class is
 * loaded and points the app at it through system properties. The helpers drive the app as a user
 * would: launch and sign in, follow to the next activity, tap drawer rows, and read the screen as
 * text. Every wait goes through waitFor, which advances the main looper in 20 ms steps while real
 * time also passes, so answers from background HTTP threads get handled. Before each test the HTTP
 * client is made single-threaded once, and after each test process-wide statics are released.
 */
package net.norroria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.AsyncHttpClient;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import net.norroria.android.json.JsonClient;
import net.norroria.android.ui.login.LoginActivity;
import net.norroria.android.ui.menu.SlideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import schoolserver.SchoolServer;

/** Base of the app's tests: the school server replacement on 127.0.0.1, and ways to drive the app. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * Starts the school server replacement once per JVM, before the app reads its URLs, and keeps
	 * it and this runner out of Robolectric's sandbox, so that tests reach the same server.
	 */
	public static class Runner extends RobolectricTestRunner {
		public static final SchoolServer server;

		static {
			try {
				server = SchoolServer.start(0);
			} catch (java.io.IOException e) {
				// If the server cannot start, the runner's class initialisation fails, and so does
				// every test class that uses it.
				throw new IllegalStateException(e);
			}
			// Both properties are set in the static block, so they exist before any test's app
			// code runs.
			System.setProperty("eschool.webservice.url", server.webserviceUrl());
			System.setProperty("eschool.terms.url", server.termsUrlFormat());
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes that are not acquired are loaded by the ordinary class loader instead of
			// being instrumented per sandbox, so the static server exists once for all sandboxes.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("schoolserver").doNotAcquireClass(Runner.class.getName()).build();
		}
	}

	/**
	 * Guards against replacing the thread pool more than once for each loaded copy of this class.
	 */
	private static boolean oneRequestAtATime;

	/**
	 * loopj 1.4.8 shares one HttpContext between concurrent requests, so now and then a request
	 * meets another's released connection ("Connection has been shut down") and a sync fails at
	 * random; the tests send one request at a time.
	 */
	@Before
	public void sendOneRequestAtATime() throws Exception {
		if (!oneRequestAtATime) {
			// Reads JsonClient's private static client field; get(null) works because the field is
			// static.
			Field client = JsonClient.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(null)).setThreadPool(Executors.newSingleThreadExecutor());
			oneRequestAtATime = true;
		}
	}

	@After
	public void releaseProcessState() {
		// The sandbox keeps statics between tests; a new process would not.
		OpenHelperManager.releaseHelper();
		// The menu singleton is cleared so the next sign-in builds it again.
		SlideMenu.clearInstance();
		// Croutons left over from one test would otherwise hold up the queue of the next.
		Crouton.cancelAllCroutons();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The condition is checked after each idle step, so even a condition that is already
			// true advances the looper once by 20 ms. The sleep lets real time keep pace, so
			// background threads can make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) return;
			// After about ten seconds the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Runs the main looper, its clock keeping pace, for that many milliseconds: answers that come meanwhile are handled. */
	protected static void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition reads the wall clock, so runFor(500) returns at the first check made after
		// 500 ms of real time, with the looper stepped all along.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Lets a shown crouton's time run out, as the user waits, so that the next one can show. */
	protected static void croutonTimePasses() {
		// Only the looper's clock moves, by ten seconds, running whatever falls due in that span;
		// there is no real sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** Starts the app as Android's launcher does: the manifest's launcher activity. */
	protected static Activity launch() throws Exception {
		// The launch intent names the manifest's launcher activity as its component, and start
		// loads that class.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return start(intent);
	}

	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Signs in through the launcher's form, as a user does, and starts the activity it opens. */
	protected static Activity signIn(String username, String password) throws Exception {
		Activity login = launch();
		// The form may not be visible right after launch, so the fields are filled only once it
		// is.
		waitFor(() -> login.findViewById(R.id.layoutLoginForm).getVisibility() == View.VISIBLE);
		((EditText) login.findViewById(R.id.txtUsername)).setText(username);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		((CheckBox) login.findViewById(R.id.chkAcceptTerms)).setChecked(true);
		login.findViewById(R.id.btnSignIn).performClick();
		return next(login);
	}

	/** Signs out through the drawer's sign-out row and signs in as another user. */
	protected static Activity switchUser(Activity main, String username, String password) throws Exception {
		ListView drawer = (ListView) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Position items.size() is the footer sign-out row that NavigationDrawerFragment adds
		// after the menu rows.
		shadowOf(drawer).performItemClick(SlideMenu.getInstance().items.size());
		waitFor(() -> main.isFinishing());
		// Signing out finishes the activity and starts LoginActivity. The test then signs in again
		// through a fresh launch.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return signIn(username, password);
	}

	/** Waits for the activity to start another one, and starts it. */
	protected static Activity next(Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the array keeps that one
		// intent for use after the wait. The array also lets the lambda assign a captured value.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Android destroys a finished activity, whose onDestroy clears its croutons; left here,
		// one would wait for its finished activity forever and hold back every later crouton.
		if (from.isFinishing()) Crouton.clearCroutonsForActivity(from);
		return start(intent[0]);
	}

	/** Taps the drawer's row of the SlideMenu item with that id; gives the fragment shown then. */
	protected static Fragment openDrawerItem(Activity main, int slideMenuId) throws Exception {
		tapDrawerItem(main, slideMenuId);
		// A condition that is already true runs exactly one looper step, which lets the fragment
		// transaction from the tap complete.
		waitFor(() -> true);
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Taps the drawer's row of the SlideMenu item with that id, and lets the looper run nothing yet. */
	protected static void tapDrawerItem(Activity main, int slideMenuId) {
		ListView drawer = (ListView) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		SlideMenu menu = SlideMenu.getInstance();
		// Maps the id to its item and the item to its index in items. That index is the row
		// position, because the menu rows come first in the list.
		shadowOf(drawer).performItemClick(menu.items.indexOf(menu.getMenuItemById(slideMenuId)));
	}

	/** Whether the activity's window shows the text now. */
	protected static boolean shows(Activity activity, String text) {
		return screen(activity.getWindow().getDecorView()).contains(text);
	}

	/** Texts of the visible views under root, one per line: what the screen shows. */
	public static String screen(View root) {
		StringBuilder out = new StringBuilder();
		// A GONE or INVISIBLE view contributes nothing, and neither do its children.
		if (root.getVisibility() != View.VISIBLE) return "";
		if (root instanceof TextView) {
			TextView text = (TextView) root;
			// An empty text falls back to the hint in brackets, so an empty field hinted "Subject"
			// gives "[Subject]". With neither text nor hint, nothing is added, not even a newline.
			out.append(text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : "[" + text.getHint() + "]");
			if (out.length() > 0) out.append('\n');
		}
		if (root instanceof ViewGroup) {
			// Children are visited in order, so the texts appear in the order of the view tree.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.append(screen(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
