/*
 * List view subclass of SuperListview that changes only setAdapter, and only on devices older than
 * Honeycomb. There it sets up the adapter itself through the parent's protected fields instead of
 * calling the parent method: it hides the progress view, shows the list, stops refreshing and
 * keeps the empty view in step with the adapter's item count. Newer devices use the parent method
 * unchanged.
 */
package net.norroria.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.quentindommerc.superlistview.SuperListview;

public class ESchoolSuperListView extends SuperListview {

    public ESchoolSuperListView(Context context) {
        super(context);
    }

    public ESchoolSuperListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ESchoolSuperListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.setAdapter(adapter);
        } else {
            // Pre-Honeycomb path: the adapter goes straight to the inner list, and the steps after
            // it do the rest of the setup here.
            getList().setAdapter(adapter);

            mProgress.setVisibility(View.GONE);
            // An mEmptyId of 0 counts as no empty view, and every empty-view step below checks it.
            if (mEmpty != null && mEmptyId != 0) {
                mList.setEmptyView(mEmpty);
            }
            mList.setVisibility(View.VISIBLE);

            this.mPtrLayout.setRefreshing(false);
            if (adapter != null) {
                // On each data change this hides the progress view, clears the loading-more flag
                // and stops refreshing; an adapter going from 5 items to 0 shows the empty view,
                // and going back to 5 hides it.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        mProgress.setVisibility(View.GONE);
                        isLoadingMore = false;
                        mPtrLayout.setRefreshing(false);
                        if (mList.getAdapter().getCount() == 0 && mEmptyId != 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                        } else if (mEmptyId != 0) {
                            mEmpty.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Initial empty state: a null adapter or one with no items shows the empty view right
            // away, since the observer only fires on later changes.
            if ((adapter == null || adapter.getCount() == 0) && mEmptyId != 0) {
                mEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
}
