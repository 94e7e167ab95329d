package com.solsazo.speedreadingcoach.deprecated;

import android.widget.AbsListView;

/**
 * A listener to clear the selection highlight in the FileDialog AbsListView
 * on scroll
 *
 */

class DialogScrollListener implements AbsListView.OnScrollListener {
	
	final FileDialog dialog;
	
	DialogScrollListener(FileDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The highlight sits on a row view the list may reuse for another item, so any scroll
		// drops the selection.
		dialog.clearSelection(); // the open button is disabled and the selected view is cleared
	}

	// unused abstract method required by the interface
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

}
