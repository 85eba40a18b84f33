// Stand-in for the SuperListview library (com.quentindommerc:superlistview), which no registry serves.
package com.quentindommerc.superlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView inside pull-to-refresh, with a progress spinner shown until an adapter is set.
 */
public class SuperListview extends FrameLayout {

    protected SwipeRefreshLayout mPtrLayout;
    protected ListView mList;
    protected View mProgress;
    // No empty-view layout is given (mEmptyId 0), as with the library when none is set.
    protected View mEmpty;
    protected int mEmptyId;
    protected boolean isLoadingMore;

    public SuperListview(Context context) {
        super(context);
        init();
    }

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In this stub the views are built in code and the AttributeSet only reaches FrameLayout,
        // unlike the library, which reads its own XML attributes such as list padding and empty
        // and progress layouts, so those have no effect here.
        mList = new ListView(getContext());
        mPtrLayout = new SwipeRefreshLayout(getContext());
        mPtrLayout.setEnabled(false);
        mPtrLayout.addView(mList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mPtrLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mProgress = new ProgressBar(getContext());
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ListView getList() {
        return mList;
    }

    public void setAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
        mProgress.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        mPtrLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mProgress.setVisibility(View.GONE);
                    isLoadingMore = false;
                    mPtrLayout.setRefreshing(false);
                }
            });
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(listener);
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return mPtrLayout;
    }

    /** Takes colour resource ids. */
    public void setRefreshingColor(int... colorResIds) {
        mPtrLayout.setColorSchemeResources(colorResIds);
    }
}
