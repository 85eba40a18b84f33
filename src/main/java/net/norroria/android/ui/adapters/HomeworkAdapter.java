/*
 * Shows homework entries in a list, each row giving the title and a line of editor plus formatted
 * timestamp. Rows are inflated once and reused: a ViewHolder caching the two text views is stored
 * as the row's tag and read back when the list hands in a recycled view.
 */
package net.norroria.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.norroria.android.Helpers;
import net.norroria.android.R;
import net.norroria.android.model.Homework;

public class HomeworkAdapter extends ArrayAdapter<Homework> {

	private LayoutInflater mInflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		// A null convertView means there is no row to reuse, so one is inflated and tagged with
		// its holder.
		if (convertView == null) {

			View view = mInflater.inflate(R.layout.listitem_default, parent,
					false);
			vh = ViewHolder.create((RelativeLayout) view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Homework item = getItem(position);
		vh.txtTitle.setText(item.title);
		// The description is the editor, a space, then Helpers.formatTimestamp of the timestamp.
		vh.txtDescription.setText(String.format("%s %s", item.editor,
				Helpers.formatTimestamp(item.timestamp)));

		return vh.rootView;
	}

	public HomeworkAdapter(Context context, List<Homework> objects) {
		// Resource 0 is passed because getView inflates its own layout instead.
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	public HomeworkAdapter(Context context, Homework[] objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Caches a row's views so findViewById runs only when the row is first built.
	 */
	private static class ViewHolder {
		public final RelativeLayout rootView;
		public final TextView txtTitle;
		public final TextView txtDescription;

		private ViewHolder(RelativeLayout rootView, TextView txtTitle,
				TextView txtDescription) {
			this.rootView = rootView;
			this.txtTitle = txtTitle;
			this.txtDescription = txtDescription;
		}

		public static ViewHolder create(RelativeLayout rootView) {
			TextView txtTitle = (TextView) rootView
					.findViewById(R.id.txtTitle);
			TextView txtDescription = (TextView) rootView
					.findViewById(R.id.txtDescription);

			return new ViewHolder(rootView, txtTitle, txtDescription);
		}
	}
}
