/*
 * Base fragment bound to a MainActivity while attached. It forwards fragment stack and title
 * requests to that activity, and it guards the options menu so a subclass adds its items only when
 * the drawer is closed and it is the fragment shown in the container.
 */
package net.norroria.android.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import net.norroria.android.R;

public class BaseFragment extends Fragment {

    protected MainActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity that is not a MainActivity fails here with a
        // ClassCastException.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public void addToActivity(MainActivity activity) {
        activity.addFragment(this);
    }

    public boolean isTopFragment() {
        return equals(mActivity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Hook for subclasses, told apart from the final onCreateOptionsMenu only by its capital O; it
     * runs only under that method's conditions.
     */
    public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!mActivity.isDrawerOpen() && isTopFragment()) {
            OnCreateOptionsMenu(menu, inflater);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both this and setTitle do nothing while detached, when mActivity is null.
     */
    public void popFragment() {
        if (mActivity != null) {
            mActivity.popFragment();
        }
    }

    public void setTitle(CharSequence title) {
        if (mActivity != null) {
            mActivity.setFragmentTitle(this, title);
        }
    }

    public void setTitle(int titleId) {
        this.setTitle(getString(titleId));
    }
}
