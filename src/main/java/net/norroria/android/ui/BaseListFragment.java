/*
 * Base list fragment built on ESchoolSuperListView, with an empty-text view, swipe-to-refresh
 * colors and an event bus registration that lasts from attach to detach. onCreateView is final: it
 * inflates the list layout, wires item clicks and the empty view, applies the colors, then calls
 * onAfterCreateView. The refreshing state is kept in a field, so a request made before any view
 * exists is applied once the view is built.
 */
package net.norroria.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.R;

public class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected RelativeLayout mRootView;
    protected ESchoolSuperListView mList;
    protected TextView mEmptyView;

    /**
     * Last requested refresh state, remembered so that setListRefreshing called before the view
     * exists takes effect when onCreateView runs.
     */
    private boolean mListRefreshing = false;

    /**
     * While attached, the list's onEvent handlers get the responses posted on the event bus.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ESchoolApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ESchoolApplication.eventBus.unregister(this);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_list_base, container, false);

        /*setup list view*/
        mList = (ESchoolSuperListView) mRootView.findViewById(R.id.list);
        mList.setOnItemClickListener(this);

        mEmptyView = (TextView) mRootView.findViewById(android.R.id.empty);
        // The empty view is attached to the inner list that getList returns, so it shows whenever
        // that list's adapter has no items.
        mList.getList().setEmptyView(mEmptyView);

        initList(mList);

        onAfterCreateView();

        // Applied only when the list has a swipe layout; otherwise the remembered state just stays
        // in the field.
        if (mList.getSwipeToRefresh() != null) {
            mList.getSwipeToRefresh().setRefreshing(mListRefreshing);
        }

        return mRootView;
    }

    public void onAfterCreateView() {
    }

    /**
     * Works before or after the view exists: it always records the state and updates the spinner
     * only when both the list and its swipe layout are present.
     */
    public void setListRefreshing(boolean refresh) {
        mListRefreshing = refresh;

        if (mList != null && mList.getSwipeToRefresh() != null) {
            mList.getSwipeToRefresh().setRefreshing(refresh);
        }
    }

    /**
     * Static so that other lists, not only this fragment's, can get the same four refresh colors;
     * the theme color comes first.
     */
    public static void initList(ESchoolSuperListView listView) {
        listView.setRefreshingColor(R.color.theme_color,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
    }

    /**
     * Empty default; the list's clicks come here, so subclasses override it to react to items.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
