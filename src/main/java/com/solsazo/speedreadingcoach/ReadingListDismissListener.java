/*
 * Runs when the bookmark dialog closes; an empty selection means nothing was chosen, and otherwise
 * the selection string is parsed into a Bookmark and the reader opens at its path, title and
 * position.
 */
package com.solsazo.speedreadingcoach;

import android.content.DialogInterface;

import com.solsazo.speedreadingcoach.activities.BookmarkDialog;
import com.solsazo.speedreadingcoach.engine.Bookmark;

class ReadingListDismissListener implements
		DialogInterface.OnDismissListener {

	final MainMenuScene scene;
	private final BookmarkDialog dialog;

	ReadingListDismissListener(MainMenuScene layoutMenu, BookmarkDialog dialog) {
		this.scene = layoutMenu;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// if a bookmark was selected, open the speed reading coach
		String path = dialog.getSelectedBookmark();
		if (path.length() > 0) {
			Bookmark bookmark = new Bookmark(path);
			scene.openSpeedReader(bookmark.path, bookmark.title, bookmark.position);
		}
	}
}
