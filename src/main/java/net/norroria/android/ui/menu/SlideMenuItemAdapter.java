/*
 * Turns SlideMenuItem entries into rows of the sliding menu list, showing each entry's icon and
 * title. getView inflates a row only when the list offers no recycled view. It stores a ViewHolder
 * in the row's tag, so later calls reuse the icon and title views already looked up instead of
 * searching the layout again.
 */
package net.norroria.android.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.norroria.android.R;

public class SlideMenuItemAdapter extends ArrayAdapter<SlideMenuItem> {

    private LayoutInflater mInflater;

    public SlideMenuItemAdapter(Context context, SlideMenuItem[] items) {
        // The resource id passed to ArrayAdapter is 0 because getView below does its own
        // inflation.
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    public SlideMenuItemAdapter(Context context, List<SlideMenuItem> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // parameters; the list attaches the row itself.
            RelativeLayout rootView = (RelativeLayout) mInflater.inflate(
                    R.layout.listitem_global_menu_item,
                    parent,
                    false);
            vh = ViewHolder.create(rootView);
            rootView.setTag(vh);
        } else {
            // A recycled row was built by this adapter, so its tag holds the ViewHolder set above.
            vh = (ViewHolder) convertView.getTag();
        }

        SlideMenuItem item = getItem(position);

        // An icon id of 0 means no icon, so a recycled row's old icon is cleared.
        if (item.getIconRes() != 0) {
            vh.imgIcon.setImageResource(item.getIconRes());
        } else {
            vh.imgIcon.setImageDrawable(null);
        }

        // The title is resolved from its string resource each time a row is bound.
        vh.txtTitle.setText(item.getTitle(getContext()));

        return vh.rootView;
    }


    private static class ViewHolder {

        final public RelativeLayout rootView;
        final public ImageView imgIcon;
        final public TextView txtTitle;

        private ViewHolder(RelativeLayout rootView, ImageView imgIcon, TextView txtTitle) {
            super();
            this.rootView = rootView;
            this.imgIcon = imgIcon;
            this.txtTitle = txtTitle;
        }

        /**
         * Looks up both child views once; the layout must contain an ImageView with id imgIcon and
         * a TextView with id txtTitle, or the casts fail.
         */
        public static ViewHolder create(RelativeLayout rootView) {
            ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
            TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            return new ViewHolder(rootView, imgIcon, txtTitle);
        }
    }

}
