/*
 * Adapts a list of File objects to reading list rows. Each row shows the file name and hides the
 * lock image for directories, or for every row when everything is unlocked. The unlock flag is
 * fixed at construction and has no setter, so a later change of version does not show in an
 * existing adapter.
 */
package com.solsazo.speedreadingcoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows use the reading index layout: the file name and a lock icon. Index 0 holds the parent
 * directory and shows as "..". Files show the lock unless the full version is owned; directories
 * open without it, so they never show it.
 */
public class FileListAdapter extends ArrayAdapter {

	private final Context context;
	private boolean allUnlocked;

	/**
	 * The list backs the adapter, so clear and add change it in place.
	 */
	public FileListAdapter(Context context, ArrayList files,
			boolean isFullVersion) {
		super(context, R.layout.layout_reading_list_row, files);

		this.context = context;
		allUnlocked = isFullVersion;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused. The lock visibility
		// set below therefore never carries over from an earlier row.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.layout_reading_list_row,
				parent, false);

		TextView rowTextView = (TextView) rowView.findViewById(R.id.textView1);
		ImageView rowImageView = (ImageView) rowView
				.findViewById(R.id.imageView1);

		File file = (File) getItem(position);
		// Position 0 shows ".." whatever the File's own name is. That row is usually a directory,
		// so its lock is hidden.
		rowTextView.setText(position == 0 ? ".." : file.getName());
		// hide the lock icon unless the row is a locked file
		if (file.isDirectory() || allUnlocked) {
			rowImageView.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}
}
