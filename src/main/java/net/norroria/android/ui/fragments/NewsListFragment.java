/*
 * Shows a "latest news" list that joins the newest three notices, homework items and inbox
 * messages from the controllers into one MergeAdapter. Each section gets its header only when it
 * has items. populateList rebuilds the whole adapter after the view is created, after a successful
 * pull-to-refresh and whenever a LatestNewsResponse event arrives. A click on a row opens the
 * detail fragment that matches the row's item type.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.LatestNewsResponse;
import net.norroria.android.model.Homework;
import net.norroria.android.model.Message;
import net.norroria.android.model.Notice;
import net.norroria.android.ui.BaseListFragment;
import net.norroria.android.ui.UIHelper;
import net.norroria.android.ui.adapters.HomeworkAdapter;
import net.norroria.android.ui.adapters.InboxAdapter;
import net.norroria.android.ui.adapters.NoticeAdapter;

public class NewsListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced by a new instance on every populateList call; its positions count the header rows
     * as well as the items.
     */
    private MergeAdapter mAdapter;
    private NoticeAdapter mNoticeAdapter;
    private HomeworkAdapter mHomeworkAdapter;
    private InboxAdapter mInboxAdapter;

    private TextView mNoticeHeaderView;
    private TextView mHomeworkHeaderView;
    private TextView mInboxHeaderView;

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_latest_news);
    }

    @Override
    public void onAfterCreateView() {
        // Headers are created once per view and reused by each rebuild of the merged adapter.
        mNoticeHeaderView = UIHelper.createDefaultListHeader(mActivity, R.string.latest_news_list_header_notices);
        mHomeworkHeaderView = UIHelper.createDefaultListHeader(mActivity, R.string.latest_news_list_header_homework);
        mInboxHeaderView = UIHelper.createDefaultListHeader(mActivity, R.string.latest_news_list_header_inbox);
        populateList();
        mList.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        setListRefreshing(true);
        // The response object is not read here; on success populateList takes the newest items
        // from the controllers.
        JsonRequests.latestNews(mActivity, new JsonResponseHandler<LatestNewsResponse>(LatestNewsResponse.class) {
            @Override
            public void OnFinish() {
                setListRefreshing(false);
            }

            @Override
            public void OnSuccess(LatestNewsResponse response) {
                // Skips the rebuild when the list view no longer exists by the time the response
                // arrives.
                if (mList != null) {
                    populateList();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        // The item at a position may be a section header; only Notice, Homework and Message items
        // open a detail screen, and anything else is ignored.
        Object item = mAdapter.getItem(position);

        if (item instanceof Notice) {
            NoticeItemFragment.newInstance(((Notice) item).id).addToActivity(mActivity);
        } else if (item instanceof Homework) {
            HomeworkItemFragment.newInstance(((Homework) item).id).addToActivity(mActivity);
        } else if (item instanceof Message) {
            InboxItemFragment.newInstance(((Message) item).id).addToActivity(mActivity);
        }
    }

    /**
     * Rebuilds the list from the controllers each time this event is delivered; the event's
     * contents are not used.
     */
    public void onEvent(LatestNewsResponse event) {
        populateList();
    }

    /**
     * Does nothing while mActivity is null. Sections with zero items are left out entirely; with
     * no homework, for example, only the notice and inbox sections appear and the homework header
     * is not added.
     */
    private void populateList() {
        if (mActivity != null) {
            mAdapter = new MergeAdapter();
            mNoticeAdapter = new NoticeAdapter(mActivity, Controllers.notices.getNewestThree());
            mHomeworkAdapter = new HomeworkAdapter(mActivity, Controllers.homework.getNewestThree());
            mInboxAdapter = new InboxAdapter(mActivity, Controllers.messages.getNewestThreeInboxMessages());

            if (mNoticeAdapter.getCount() > 0) {
                mAdapter.addView(mNoticeHeaderView);
                mAdapter.addAdapter(mNoticeAdapter);
            }

            if (mHomeworkAdapter.getCount() > 0) {
                mAdapter.addView(mHomeworkHeaderView);
                mAdapter.addAdapter(mHomeworkAdapter);
            }

            if (mInboxAdapter.getCount() > 0) {
                mAdapter.addView(mInboxHeaderView);
                mAdapter.addAdapter(mInboxAdapter);
            }

            mList.setAdapter(mAdapter);
        }
    }
}
