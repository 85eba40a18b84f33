/*
 * Builds its rows from the children that Controllers.children.getAll() returns when the adapter is
 * created. Both the closed spinner and its drop-down go through label, so the two always show the
 * same text.
 */
package net.norroria.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.norroria.android.controller.Controllers;
import net.norroria.android.model.Child;

/**
 * Lists the stored children; with showClass a row reads "name - class", else the name alone.
 */
public class ChildSpinnerAdapter extends ArrayAdapter<Child> {
	private final boolean mShowClass;

	public ChildSpinnerAdapter(Context ctx, int layoutRes, boolean showClass) {
		super(ctx, layoutRes, android.R.id.text1, Controllers.children.getAll());
		// The platform drop-down layout also has a view with id text1, so label finds its text
		// view in drop-down rows as well.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mShowClass = showClass;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return label(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return label(position, super.getDropDownView(position, convertView, parent));
	}

	private View label(int position, View v) {
		// With mShowClass set, the row keeps ArrayAdapter's own text, which is the item's
		// toString. Otherwise that text is replaced by the child's name field.
		if (!mShowClass)
			((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).name);
		return v;
	}
}
