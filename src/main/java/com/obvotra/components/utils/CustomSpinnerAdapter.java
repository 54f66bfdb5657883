/*
 * Binds SpinnerItem values to spinner rows. getView hands off to getDropDownView, so the closed
 * spinner and its open list share one layout and one binding path.
 */
package com.obvotra.components.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotra.components.R;

import java.util.List;

/**
 * Spinner adapter showing each SpinnerItem in the given layout: picture in R.id.image, name in
 * R.id.company and e-mail in R.id.text
 */
public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {

	/**
	 * Row layout, kept for inflating rows here, since ArrayAdapter's own row building is never
	 * used.
	 */
	private int resource;

	public CustomSpinnerAdapter(Context context, int resource, List<SpinnerItem> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The selected item is drawn exactly like a drop-down row.
		return getDropDownView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so it must come from the same layout, with all three
		// ids present.
		View v = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		SpinnerItem item = getItem(position);
		((ImageView) v.findViewById(R.id.image)).setImageResource(item.getImageId());
		((TextView) v.findViewById(R.id.company)).setText(item.getName());
		((TextView) v.findViewById(R.id.text)).setText(item.getEmail());
		return v;
	}
}
