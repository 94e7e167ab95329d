/*
 * Lists saved bookmarks, parsing each stored string into a Bookmark to show its title and line
 * number. Each row's image carries its list position as a tag. Tapping the image deletes that
 * entry from BookmarkStore and from this adapter by the same index. It then shows the empty view
 * if nothing is left and disables the clear button.
 */
package com.solsazo.speedreadingcoach.deprecated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.engine.Bookmark;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;

import java.util.ArrayList;

/**
 * custom ArrayAdapter to display bookmark rows, each with a remove button,
 * based on the layout_bookmark_row layout file.
 *
 */

public class BookmarkAdapter extends ArrayAdapter implements View.OnClickListener {
	
	private final Context context;
	/**
	 * Same list handed to the superclass, so getView reads the entries the adapter holds and
	 * remove() shrinks it.
	 */
	private ArrayList items;
	private ListView listView;
	private TextView emptyView;
	private Button btnClear;
	
	public BookmarkAdapter(Context context, ArrayList items, ListView listView, TextView emptyView, Button btnClear) {
		super(context, R.layout.layout_bookmark_row, items);
		this.items = items;
		this.context = context;
		this.listView = listView;
		this.emptyView = emptyView;
		this.btnClear = btnClear;
		
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		View rowView = inflater.inflate(R.layout.layout_bookmark_row, parent, false);
		TextView textTitle = (TextView) rowView.findViewById(R.id.textView1);
		TextView textLine = (TextView) rowView.findViewById(R.id.textView3);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
		
		// A new row is inflated on every call. Its image is tagged with position so onClick knows
		// which entry to delete.
		Bookmark b = new Bookmark((String)items.get(position));
		
		imageView.setTag(position);
		imageView.setOnClickListener(this);
		
		textTitle.setText(b.title);
		textLine.setText("Line "+b.position);
		
		return rowView;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer)v.getTag();
		// The store and the adapter are both removed by this one index, so they must keep
		// bookmarks in the same order.
		BookmarkStore.removeBookmark(context, index);
		remove((String)getItem(index));
		notifyDataSetChanged();
		if(isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		
		btnClear.setEnabled(false);
		listView.invalidateViews();
		
	}
}
