/*
 * Handles the Open button by running FileDialog's checks on the selected file. If all of them
 * pass, it stores the file's path and dismisses the dialog; otherwise it shows a toast and leaves
 * the dialog open.
 */
package com.solsazo.speedreadingcoach.deprecated;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solsazo.speedreadingcoach.R;

class FileOpenClickListener implements View.OnClickListener {
	
	final FileDialog dialog;
	private final Context context;
	private final Dialog dialog2;
	
	FileOpenClickListener(FileDialog dialog, Context context, Dialog dialog2) {
		this.dialog = dialog;
		this.context = context;
		this.dialog2 = dialog2;
	}

	/**
	 * Relies on selectedFile being a file, which holds because Open is enabled only after a file
	 * row is tapped.
	 */
	@Override
	public void onClick(View v) {
		// executed when Open button clicked
		String absPath = dialog.selectedFile.getAbsolutePath();
		
		// messages from strings file
        final String msg1 = context.getString(R.string.bad_file_msg1);
        final String msg2 = context.getString(R.string.bad_file_msg2);
        final String msg3 = context.getString(R.string.bad_file_msg3);
                      
        // Cleared before the checks so a rejected attempt never keeps an earlier path. The checks
        // run in order (extension, fewer than 4 bytes, isAcceptable) and only the first failure's
        // toast appears.
        dialog.selectedPath = "";
        // files with one of the listed extensions are rejected
        if (dialog.hasRejectedExtension(absPath)) {
                  dialog.showToast(msg1);
        } else if (dialog.isNearlyEmpty(absPath)) {
                  dialog.showToast(msg3);
        } else if( ! dialog.isAcceptable(absPath)) {
        	dialog.showToast(msg2);
        } else {
                  dialog.selectedPath = absPath;
                  dialog2.dismiss();
        }

	}

}
