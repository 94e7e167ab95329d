/*
 * Lets the keyboard's Done action submit an alert dialog: it runs the given button listener as if
 * a button were pressed, then cancels the dialog.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener
{
	final DialogReader reader;
	private final DialogInterface.OnClickListener listener;
	private final AlertDialog dialog;

	EditorActionListener(DialogReader reader, DialogInterface.OnClickListener listener,
			AlertDialog dialog) {
		this.reader = reader;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Button id 0 is passed, so the listener gets no real button id here.
			listener.onClick(dialog, 0);
			dialog.cancel();
		}
		// Returns true for every action, so non-Done actions are consumed too.
		return true;
	}
}
