package com.solsazo.speedreadingcoach.engine;

import android.content.Context;
import android.content.DialogInterface;

class SupportDeclineListener implements DialogInterface.OnClickListener {
    private final Context context;

    SupportDeclineListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stores -1, the marker for a user who declined or already rated.
        ShareHelper.recordSupportPrompt(context, true);
    }
}
