// Stand-in for CommonsWare's cwac-merge MergeAdapter, which no registry serves.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows added views (one disabled row each, the view as item) and adapters one after another.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<Object> mPieces = new ArrayList<Object>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };
    // Position inside the piece last returned by piece().
    private int mLocal;

    public void addView(View view) {
        mPieces.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    private static int size(Object piece) {
        return piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
    }

    private Object piece(int position) {
        for (Object p : mPieces) {
            if (position < size(p)) {
                mLocal = position;
                return p;
            }
            position -= size(p);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int n = 0;
        for (Object p : mPieces)
            n += size(p);
        return n;
    }

    @Override
    public Object getItem(int position) {
        Object p = piece(position);
        return p instanceof View ? p : ((ListAdapter) p).getItem(mLocal);
    }

    @Override
    public long getItemId(int position) {
        Object p = piece(position);
        // A view piece gets the id -1 in this stub, while cwac-merge serves added views through a
        // SackOfViewsAdapter, which uses the position as the id.
        return p instanceof View ? -1 : ((ListAdapter) p).getItemId(mLocal);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object p = piece(position);
        return p instanceof View ? (View) p : ((ListAdapter) p).getView(mLocal, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int n = 0;
        for (Object p : mPieces)
            if (p instanceof ListAdapter)
                n += ((ListAdapter) p).getViewTypeCount();
        return Math.max(1, n);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        Object p = piece(position);
        // Added views get IGNORE_ITEM_VIEW_TYPE and add nothing to getViewTypeCount in this stub,
        // while cwac-merge's SackOfViewsAdapter gives each added view a view type of its own.
        if (p instanceof View)
            return IGNORE_ITEM_VIEW_TYPE;
        for (Object q : mPieces) {
            if (q == p)
                break;
            if (q instanceof ListAdapter)
                offset += ((ListAdapter) q).getViewTypeCount();
        }
        int type = ((ListAdapter) p).getItemViewType(mLocal);
        return type == IGNORE_ITEM_VIEW_TYPE ? type : offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object p = piece(position);
        return !(p instanceof View) && ((ListAdapter) p).isEnabled(mLocal);
    }
}
