/*
 * Hosts the app's main screen: a navigation drawer whose selections swap fragments into the
 * container, with bookkeeping so the action-bar title follows the visible fragment. Two parallel
 * stacks hold the added fragments and their titles; every push and pop touches both, so index i in
 * one matches index i in the other, and updateTitle reads the top title. A layout listener
 * estimates whether the soft keyboard is up, so opening the drawer can hide it and closing can
 * bring it back. The activity registers with the application event bus in onCreate, unregisters in
 * onDestroy, and starts a sync on each onStart.
 */
package net.norroria.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Stack;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;
import net.norroria.android.json.Synchronizer;
import net.norroria.android.json.model.response.LatestNewsResponse;
import net.norroria.android.notification.NotificationHelper;
import net.norroria.android.ui.menu.NavigationDrawerFragment;
import net.norroria.android.ui.menu.SlideMenu;
import net.norroria.android.ui.menu.SlideMenuItem;

public class MainActivity extends BaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Screen density, set in initKeyboardWatcher and used to turn pixel heights into dp.
	 */
	private float mDensity = 1;
	/**
	 * Recomputed on every global layout and read when the drawer opens.
	 */
	private boolean mKeyboardShown = false;

	private View mRootView;

	/**
	 * The bottom entry is the first fragment shown; entries above it came through addFragment and
	 * sit on the fragment manager's back stack.
	 */
	private Stack<BaseFragment> mFragmentStack = new Stack<BaseFragment>();
	/**
	 * Parallel to mFragmentStack; entries start null until setFragmentTitle fills them.
	 */
	private Stack<CharSequence> mFragmentTitles = new Stack<CharSequence>();

	/**
	 * Whether the keyboard was up when the drawer opened, so closing can restore it; reset on each
	 * item selection.
	 */
	private boolean mKeyboardVisibleOnDrawerOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mRootView = findViewById(android.R.id.content);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		initKeyboardWatcher();
		ESchoolApplication.eventBus.register(this);
		
		// Handles a notification carried by the launching intent; onNewIntent does the same for
		// intents delivered later.
		NotificationHelper.checkIntentForNotification(this, getIntent());		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NotificationHelper.checkIntentForNotification(this, intent);
	}

	private void initKeyboardWatcher() {
		mDensity = getResources().getDisplayMetrics().density;
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// A large difference between root and content height means the soft keyboard is shown
						int heightDiff = (int) ((mRootView.getRootView()
								.getHeight() - mRootView.getHeight()) / mDensity);

						// For example, density 2, root 1920 px and content 1000 px give (1920 -
						// 1000) / 2 = 460 dp, above 150, so the keyboard counts as shown.
						mKeyboardShown = heightDiff > 150;
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crouton.cancelAllCroutons();
		ESchoolApplication.eventBus.unregister(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Synchronizer.sync(false, null);
	}

	public void onEvent(LatestNewsResponse event) {
	}

	@Override
	public void onNavigationDrawerItemSelected(int position,
			SlideMenuItem rootItem) {
		BaseFragment fragment = rootItem.getFragment(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The first drawer item counts as the main screen.
		boolean isMainFragment = rootItem.equals(SlideMenu.getInstance().items
				.get(0));
		boolean isFirstFragment = mFragmentStack.isEmpty();
		// The first selection replaces the container without a back-stack entry, so it becomes the
		// stack bottom that clearFragmentStack keeps.
		if (isFirstFragment) {
			fragmentManager.beginTransaction()
					.replace(R.id.container, fragment).commit();
			mFragmentStack.add(fragment);
			mFragmentTitles.add(null);
		} else if (isMainFragment) {
			
			// Selecting the main item only pops back to that bottom fragment.
			clearFragmentStack();
		} else {
			// Remove all from the stack?
			clearFragmentStack();
			addFragment(fragment);
		}

		mKeyboardVisibleOnDrawerOpen = false;
	}

	@Override
	public void onNavigationDrawerOpenedChanged(boolean opened) {
		ESchoolApplication.LogInfo("Drawer %s, kb: %s, %s", opened,
				mKeyboardShown, getCurrentFocus());
		View focus = getCurrentFocus();
		if (opened) {
			mKeyboardVisibleOnDrawerOpen = mKeyboardShown;
			if (focus != null) {
				UIHelper.closeKeyboard(this, focus.getWindowToken());
			}
		} else {
			if (mKeyboardVisibleOnDrawerOpen && focus != null) {
				UIHelper.showKeyboard(focus);
			}
		}
	}
	
	/**
	 * Pops everything but the bottom fragment. The count is taken before the loop because each
	 * popFragment shrinks the stack: size 3 gives n = 2 and two pops, leaving size 1. An empty
	 * stack gives n = -1 and no pops.
	 */
	private void clearFragmentStack() {
		int n = mFragmentStack.size() - 1;
		for (int i = 0; i < n; i++) {
			popFragment();
		}
	}

	public void addFragment(BaseFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.add(R.id.container, fragment).addToBackStack(null).commit();
		mFragmentStack.add(fragment);
		mFragmentTitles.add(null);
	}

	/**
	 * Overwrites the title at the fragment's own index so the two stacks stay aligned; for a
	 * fragment not on the stack, only the title refresh happens.
	 */
	public void setFragmentTitle(BaseFragment fragment, CharSequence title) {
		int idx = mFragmentStack.indexOf(fragment);
		if (idx >= 0) {
			mFragmentTitles.remove(idx);
			mFragmentTitles.insertElementAt(title, idx);
		}

		updateTitle();
	}

	public void popFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack();
		mFragmentStack.pop();
		mFragmentTitles.pop();
		updateTitle();
	}

	/**
	 * Shows the app name while the drawer is open, and otherwise the top fragment's title, which
	 * may be null.
	 */
	private void updateTitle() {
		getSupportActionBar().setTitle(
				isDrawerOpen() ? getString(R.string.app_name)
						: mFragmentTitles.lastElement());
	}

	@Override
	public void onBackPressed() {
		// With more than the bottom entry present, both stacks are trimmed before the default
		// handling pops the fragment manager's back stack; with one entry, the default handling
		// runs alone.
		if (mFragmentStack.size() > 1) {
			mFragmentStack.pop();
			mFragmentTitles.pop();

			updateTitle();
		}
		super.onBackPressed();
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		updateTitle();
	}

	public boolean isDrawerOpen() {
		return mNavigationDrawerFragment != null
				&& mNavigationDrawerFragment.isDrawerOpen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// When the drawer is closed, this restores the action bar and returns true; otherwise it
		// defers to the base class.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

}
