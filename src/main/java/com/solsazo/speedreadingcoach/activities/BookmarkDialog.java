package com.solsazo.speedreadingcoach.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solsazo.speedreadingcoach.R;
import com.solsazo.speedreadingcoach.deprecated.BookmarkAdapter;
import com.solsazo.speedreadingcoach.engine.BookmarkStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog listing the stored bookmarks. After dismissal getSelectedBookmark returns the chosen
 * entry, or "" when cancelled or when nothing was chosen.
 */
public class BookmarkDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static, so one value is shared by every instance.
	 */
	static File sourceFile = null;
	View selectedView = null;
	ListView listView;
	Button resetButton;
	Button okButton;
	Button cancelButton;
	TextView titleText;
	TextView emptyText;
	private String selectedBookmark = "";
	private ArrayList bookmarks;
	ArrayAdapter adapter;
	Context context;

	public BookmarkDialog(Context context) {
		super(context);
		this.context = context;

		setContentView(R.layout.layout_bookmarks);
		setTitle(context.getString(R.string.bookmarks));

		// Establish references to UI elements
		listView = (ListView)findViewById(R.id.listView1);
		resetButton = (Button)findViewById(R.id.button1);
		okButton = (Button)findViewById(R.id.button2);
		cancelButton = (Button)findViewById(R.id.button3);
		titleText = (TextView) findViewById(R.id.textView2);
		emptyText = (TextView) findViewById(R.id.textView1);

		// Supply the bookmark list to the list view
		bookmarks = BookmarkStore.getBookmarks(context);
		// The empty text is shown when there are no bookmarks. The adapter also receives it, along
		// with the list view and the OK button.
		if(bookmarks.size() == 0)
		{
			emptyText.setVisibility(View.VISIBLE);
		}
		adapter = new BookmarkAdapter(context, bookmarks, listView, emptyText, okButton);  
		listView.setAdapter(adapter);

		// Select a bookmark in response to a click
		listView.setOnItemClickListener(this);

		// Make sure we get the events when the list gets scrolled
		listView.setOnScrollListener(new BookmarkScrollListener(this));
		
		// Handle the buttons
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == cancelButton)
		{
			// Cancel clears the choice so the caller sees "". OK keeps the last clicked bookmark.
			selectedBookmark = "";
			dismiss();
		}
		else if(v == okButton)
		{
			dismiss();
		}
	}

	/**
	 * Back and a touch outside cancel the dialog; like the Cancel button, that clears the choice.
	 */
	@Override
	public void cancel() {
		selectedBookmark = "";
		super.cancel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Clear item selection
		clearSelection();

		// Save item state
		view.setBackgroundResource(android.R.color.holo_blue_light);
		okButton.setEnabled(true);
		selectedView = view;
		selectedBookmark = (String)bookmarks.get(position);
	}

	/**
	 * Also called on every scroll change. It does not clear selectedBookmark, only the highlight
	 * and the OK button.
	 */
	final void clearSelection()
	{
		// Clear item selection
		okButton.setEnabled(false);
		if(selectedView != null)
		{
			selectedView.setBackgroundResource(0);
		}
	}


	public String getSelectedBookmark() {
		return selectedBookmark;
	}
}
