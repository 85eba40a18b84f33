/*
 * Process-wide application object that wires up startup. In onCreate it may install crash
 * reporting, publishes itself through a static instance, creates a shared EventBus, then
 * initialises the JSON client and the controller registry. Other code reaches it statically for
 * the database helper, a queue of pending croutons, formatted logging under one tag, and version
 * and locale lookups. The static accessors that read instance work only after onCreate has run.
 */
package net.norroria.android;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import com.demondevelopers.example.crashreporting.ReportHandler;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.LinkedList;
import java.util.Queue;

import net.norroria.android.controller.Controllers;
import net.norroria.android.database.DatabaseHelper;
import net.norroria.android.json.JsonClient;

public class ESchoolApplication extends Application {

	/**
	 * Created on the first call to getDatabaseHelper and reused after that.
	 */
	private DatabaseHelper databaseHelper;
	public static final String LOG_TAG = "ESchool";

	/**
	 * Assigned in onCreate and null until then; it is a separate bus instance, so subscribers must
	 * register on this field.
	 */
	public static EventBus eventBus;

	/**
	 * Set in onCreate; getInstance and the static version and locale methods read it and throw a
	 * NullPointerException if called before then.
	 */
	private static ESchoolApplication instance = null;

	public static ESchoolApplication getInstance() {
		return instance;
	}

	/**
	 * FIFO of style and message pairs; the enqueue methods only append, and nothing in this class
	 * removes entries.
	 */
	public final Queue<Pair<Style, CharSequence>> waitingCroutons = new LinkedList<Pair<Style, CharSequence>>();

	/**
	 * Place a crouton on the top of the currently active activity
	 * 
	 * @param style
	 *            crouton style (from Style.class)
	 * @param message
	 *            crouton message
	 */
	public void enqueueCroutonForActivity(Style style, CharSequence message) {
		waitingCroutons.add(new Pair<Style, CharSequence>(style, message));
	}

	public void enqueueCroutonForActivity(Style style, int messageRes) {
		// Resolves the string resource at once, so the queue always holds text rather than
		// resource ids.
		waitingCroutons.add(new Pair<Style, CharSequence>(style,
				getString(messageRes)));
	}

	public DatabaseHelper getDatabaseHelper() {
		// The first call obtains the helper from OpenHelperManager with the application context;
		// later calls return the cached one. This relies on instance already being set.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(getInstance()
					.getApplicationContext(), DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set up crash handling
		if(PRODUCTION) {
			// PRODUCTION is a constant true, so this branch always runs.
			ReportHandler.install(this, CRASH_REPORTING_EMAIL);
		}

		// Must come before Controllers.init, because the controllers' lazy DAO lookup goes through
		// getInstance and getDatabaseHelper.
		instance = this;
		
		eventBus = new EventBus();
		
		JsonClient.init(this);
		
		Controllers.init(this);
	
	}

	public static final boolean PRODUCTION = true;

	public static final String JSON_WEBSERVICE_HOST = "www.learning-portal.example";

	/**
	 * A JVM system property named eschool.webservice.url overrides the default, which is built
	 * from the https scheme, JSON_WEBSERVICE_HOST and a fixed path. It is read once, when the
	 * class is initialised.
	 */
	public static final String JSON_WEBSERVICE_URL = System.getProperty("eschool.webservice.url", String.format(
			"https://%s/webservice/iTouch/Android", JSON_WEBSERVICE_HOST));

	
	private static final String CRASH_REPORTING_EMAIL = "crash-reports@mail.example";

	// 	---------------------- Log methods ---------------------------------- 

	public static void LogVerbose(String message, Object... args) {
		// message is a java.util.Formatter pattern filled with args, so a literal percent sign
		// must be written as %% or String.format throws; the same holds for every log method
		// below.
		Log.v(LOG_TAG, String.format(message, args));
	}

	public static void LogDebug(String message, Object... args) {
		Log.d(LOG_TAG, String.format(message, args));
	}

	public static void LogInfo(String message, Object... args) {
		Log.i(LOG_TAG, String.format(message, args));
	}

	public static void LogWarn(Throwable ex, String message, Object... args) {
		Log.w(LOG_TAG, String.format(message, args), ex);
	}

	public static void LogWarn(String message, Object... args) {
		Log.w(LOG_TAG, String.format(message, args));
	}

	public static void LogError(Throwable ex, String message, Object... args) {
		Log.e(LOG_TAG, String.format(message, args), ex);
	}

	public static void LogError(String message, Object... args) {
		Log.e(LOG_TAG, String.format(message, args));
	}


	// ---------------------- version methods ----------------------------------
	
	/**
	 * Returns the application's version code from the {@code PackageManager}.
	 */
	public static int getVersionNumber() {
		// -1 is returned when the package manager cannot find this package, and the exception is
		// swallowed.
		int versionNumber = -1;
		try {
			PackageInfo packageInfo = instance.getPackageManager()
					.getPackageInfo(instance.getPackageName(), 0);
			versionNumber = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionNumber;
	}

	/**
	 * Returns the application's version name from the {@code PackageManager}.
	 */
	public static String getVersionString() {
		// ? is returned when the package lookup fails.
		String versionName = "?";
		try {
			PackageInfo packageInfo = instance.getPackageManager()
					.getPackageInfo(instance.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	// ----------------- locale methods --------------------------------------
	
	public static String getLanguageString() {
		// Language code of the current configuration locale, such as en.
		return instance.getResources().getConfiguration().locale.getLanguage();		
	}
	
}
