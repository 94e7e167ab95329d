/*
 * Holds the dialog given at construction and dismisses it on any click of the view this listener
 * is set on.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.Dialog;
import android.view.View;

/**
 * The What's New dialog's OK button: closes the dialog.
 */
class DismissDialogListener implements View.OnClickListener
{
	final HomeActivity activity;
	private final Dialog dialog;

	DismissDialogListener(HomeActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
