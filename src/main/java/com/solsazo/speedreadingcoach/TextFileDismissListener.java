package com.solsazo.speedreadingcoach;

import android.content.DialogInterface;

import com.solsazo.speedreadingcoach.deprecated.FileDialog;

class TextFileDismissListener implements
		DialogInterface.OnDismissListener {

	final MainMenuScene scene;
	private final FileDialog dialog;

	TextFileDismissListener(MainMenuScene layoutMenu, FileDialog dialog) {
		this.scene = layoutMenu;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// if a file was selected, open the speed reading coach
		String path = dialog.getSelectedPath();
		if (path.length() > 0) {
			String title = scene.getString(R.string.text_file);
			// The title is the text after the last slash, so "/books/novel.txt" gives "novel.txt";
			// with no slash, the text_file string is kept.
			int slash = path.lastIndexOf("/");
			if (slash != -1)
				title = path.substring(slash + 1);
			scene.openSpeedReader(path, title, 1);
		}
	}
}
