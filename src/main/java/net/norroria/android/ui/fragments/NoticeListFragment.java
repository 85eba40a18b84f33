/*
 * Lists all cached notices, sorted on their timestamp field, and opens a notice's detail screen
 * when its row is tapped. A remote refresh starts in onCreate and again on each pull-to-refresh.
 * The list is rebuilt from Controllers.notices in onStart, when any refresh finishes and whenever
 * a ListNoticeResponse event arrives.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.ListNoticeResponse;
import net.norroria.android.model.Notice;
import net.norroria.android.ui.BaseListFragment;
import net.norroria.android.ui.adapters.NoticeAdapter;

public class NoticeListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private NoticeAdapter mAdapter;

    public static NoticeListFragment newInstance() {
        return new NoticeListFragment();
    }

    public void onEvent(ListNoticeResponse event) {
        populateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_notice);
        // Starts the remote fetch as soon as the fragment is created; until it finishes, onStart
        // shows the notices already cached.
        onRefresh(); // Refresh the list from remote source
    }

    @Override
    public void onAfterCreateView() {
        mList.setRefreshListener(this);
        mEmptyView.setText(R.string.notices_empty_list);
    }

    @Override
    public void onRefresh() {
        setListRefreshing(true);
        JsonRequests.listNotice(mActivity, new JsonResponseHandler<ListNoticeResponse>(ListNoticeResponse.class) {
            // The empty override means a failed fetch shows no message; the list is still rebuilt
            // from cached notices in OnFinish.
            @Override
            public void OnFailure(String failureMessage, Throwable exception) {
            }

            @Override
            public void OnFinish() {
                // Stops the refresh indicator and rebuilds the list after every request, whether
                // it succeeded or failed.
                setListRefreshing(false);
                populateList();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        populateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        // The adapter has no header rows, so the click position maps directly to a notice.
        Notice item = mAdapter.getItem(position);
        NoticeItemFragment.newInstance(item.id).addToActivity(mActivity);
    }

    /**
     * Builds a new adapter from the full sorted cache on every call; the second argument to
     * getAllSorted is false. Does nothing while mActivity is null.
     */
    private void populateList() {
        if (mActivity != null) {
            mAdapter = new NoticeAdapter(mActivity, Controllers.notices.getAllSorted("timestamp", false));
            mList.setAdapter(mAdapter);
        }
    }
}
