package com.solsazo.speedreadingcoach.deprecated;

import android.view.View;

/**
 * Listens for a click on the ".." button that goes up a directory in the FileDialog
 * 
 */

class ParentDirClickListener implements View.OnClickListener {
	
	final FileDialog dialog;
	
	ParentDirClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// disable selected item and go up the directory
		dialog.clearSelection();
		// getParentFile is null at the root, and listDirectory ignores null, so the dialog stays
		// where it is.
		dialog.listDirectory(dialog.currentDir.getParentFile());
	}
}
