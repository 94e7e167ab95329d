package com.solsazo.speedreadingcoach.engine;

import android.content.Context;
import android.content.DialogInterface;

class SupportLaterListener implements DialogInterface.OnClickListener {
    private final Context context;
    SupportLaterListener(Context context) {
        this.context = context;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stores the current time; any non-zero value keeps the prompt from showing again.
        ShareHelper.recordSupportPrompt(context, false);
    }
}
