/*
 * Clears the bookmark dialog's selection, both the row highlight and the enabled OK button,
 * whenever its list starts, stops or changes scrolling; plain scroll position updates are ignored.
 */
package com.solsazo.speedreadingcoach.activities;

import android.widget.AbsListView;

class BookmarkScrollListener implements AbsListView.OnScrollListener {
	final BookmarkDialog dialog;

	BookmarkScrollListener(BookmarkDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Clear item selection
		dialog.clearSelection();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	
}
