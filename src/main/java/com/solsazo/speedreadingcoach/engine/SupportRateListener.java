package com.solsazo.speedreadingcoach.engine;

import android.content.Context;
import android.content.DialogInterface;

class SupportRateListener implements DialogInterface.OnClickListener {
    private final Context context;

    SupportRateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store page before storing -1, so an exception from opening leaves nothing
        // recorded here.
        ShareHelper.openOwnStorePage(context);
        ShareHelper.recordSupportPrompt(context, true);
    }
}
