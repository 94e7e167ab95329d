package com.solsazo.speedreadingcoach.engine;

import android.content.DialogInterface;

/**
 * Closes the dialog; used where a button needs no other action.
 */
class DismissListener implements DialogInterface.OnClickListener {
	@Override
    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
