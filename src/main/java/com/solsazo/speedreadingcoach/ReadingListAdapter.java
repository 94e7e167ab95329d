/*
 * Adapter for a list view of reading items: each row shows the title from column 0, and its lock
 * icon stays visible only when column 1 is "1" and the full version is absent.
 */
package com.solsazo.speedreadingcoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ReadingListAdapter extends ArrayAdapter {

	private final Context context;
	private String[][] rows;
	private boolean allUnlocked;

	public ReadingListAdapter(Context context, String[][] rows,
			boolean isFullVersion) {
		// The backing array holds only nulls; it gives the adapter a count equal to rows.length,
		// while getView reads rows directly.
		super(context, R.layout.layout_reading_list_row, new String[rows.length]);
		this.rows = rows;

		this.context = context;
		allUnlocked = isFullVersion;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row stays clickable, including locked ones.
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.layout_reading_list_row,
				parent, false);

		TextView rowTextView = (TextView) rowView.findViewById(R.id.textView1);
		ImageView rowImageView = (ImageView) rowView
				.findViewById(R.id.imageView1);

		rowTextView.setText(rows[position][0]);
		// hide the lock icon unless the row is locked
		if (!rows[position][1].equals("1") || allUnlocked) {
			rowImageView.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}
}
