/*
 * Builds the drawer's list from the SlideMenu singleton's items, adds a sign-out row as a footer,
 * and reports selections and open/close changes to the hosting activity. The activity must
 * implement NavigationDrawerCallbacks, because callbacks() casts it without a check. The activity
 * must also call setUp once its views exist and before the drawer is used. setUp stores the
 * DrawerLayout and the drawer view that isDrawerOpen and onItemClick rely on, and installs the
 * toggle whose open and close events reach the activity through openedChanged.
 */
package net.norroria.android.ui.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.norroria.android.R;
import net.norroria.android.login.Auth;

/**
 * The drawer's menu: the role's SlideMenu items, then a sign-out row.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * position is the row's index in SlideMenu.items. opened is true after the drawer has opened
     * and false after it has closed.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, SlideMenuItem rootItem);

        void onNavigationDrawerOpenedChanged(boolean opened);
    }

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onOptionsItemSelected would never receive the home button,
        // so the toggle could not open or close the drawer from the action bar.
        setHasOptionsMenu(true);
        // The activity's fragment stack starts empty, so the first screen is chosen here.
        callbacks().onNavigationDrawerItemSelected(0, SlideMenu.getInstance().getDefaultMenuItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(Color.WHITE);
        View signOut = inflater.inflate(R.layout.listitem_global_menu_item, list, false);
        ((TextView) signOut.findViewById(R.id.txtTitle)).setText(R.string.menu_sign_out);
        // The footer comes after the adapter's rows, so its position equals items.size().
        // onItemClick uses that to tell the sign-out row apart from menu items.
        list.addFooterView(signOut);
        list.setAdapter(new SlideMenuItemAdapter(getActivity(), SlideMenu.getInstance().items));
        list.setOnItemClickListener(this);
        return list;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                openedChanged(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                openedChanged(false);
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        // Posting syncState lets it run after the current work on the main thread, once the
        // drawer's state is settled, rather than during setUp.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    private void openedChanged(boolean opened) {
        // Drawer events can still arrive after the fragment has left its activity; the early
        // return avoids casting or invalidating a null activity.
        if (getActivity() == null)
            return;
        callbacks().onNavigationDrawerOpenedChanged(opened);
        // The options menu is rebuilt so it matches the new open or closed state.
        getActivity().supportInvalidateOptionsMenu();
    }

    private NavigationDrawerCallbacks callbacks() {
        return (NavigationDrawerCallbacks) getActivity();
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setUp must already have run, since mDrawerLayout is used here without a null check.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        SlideMenu menu = SlideMenu.getInstance();
        // With five menu items, positions 0 to 4 select an item. Position 5 is the footer, so it
        // signs out and finishes the activity.
        if (position < menu.items.size()) {
            callbacks().onNavigationDrawerItemSelected(position, menu.items.get(position));
        } else {
            Auth.signOut(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the home button. Before setUp it is null, and every
        // item goes to the default handling.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
