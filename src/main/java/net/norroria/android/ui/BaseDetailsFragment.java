/*
 * Abstract base for detail screens built from one fixed layout with a title, a description, a
 * status area and a scrolling text body. onCreateView is final: it inflates the layout, binds the
 * view fields, hides the status area and then calls onAfterCreateView, the hook where subclasses
 * fill the views.
 */
package net.norroria.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.norroria.android.R;

public abstract class BaseDetailsFragment extends BaseFragment {

    /**
     * These view fields stay null until onCreateView has run, and findViews binds all of them.
     */
    protected TextView txtTitle;
    protected TextView txtDescription;
    protected LinearLayout layoutStatus;
    protected TextView txtStatusMessage;


    protected ScrollView scrollBody;
    protected TextView txtBody;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_default_details, container, false);
        findViews(rootView);

        // The status area starts hidden, before the subclass hook runs.
        layoutStatus.setVisibility(View.GONE);

        onAfterCreateView();

        return rootView;
    }

    public void onAfterCreateView() {
    }

    /**
     * Passes the body scroll view and the status area to UIHelper; call it only after
     * onCreateView, since both fields are null before.
     */
    public void showProgress(boolean show) {
        UIHelper.showProgress(show, scrollBody, layoutStatus);
    }

    private void findViews(RelativeLayout rootView) {

        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);

        layoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        txtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);

        scrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
        txtBody = (TextView) rootView.findViewById(R.id.txtBody);
    }
}
