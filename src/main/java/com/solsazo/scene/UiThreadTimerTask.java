package com.solsazo.scene;

import android.app.Activity;

import java.util.TimerTask;

/**
 * A TimerTask that dispatches a Runnable in the UI thread
 */
class UiThreadTimerTask extends TimerTask {
    private final Activity activity;
    private final Runnable uiTask;
    final TouchSceneView owner;


    /**
     * Construct a TimerTask that dispatches a Runnable in the UI thread
     * @param activity the activity whose UI thread runs the Runnable
     * @param uiTask the Runnable to dispatch
     */
    UiThreadTimerTask(TouchSceneView owner, Activity activity, Runnable uiTask) {
        super();
        this.owner = owner;
        this.activity = activity;
        this.uiTask = uiTask;
    }

    /**
     * Called on the Timer's background thread. Hands uiTask to the activity's UI thread, so tick
     * and invalidate never run on the timer thread.
     */
    @Override
    public void run() {
        activity.runOnUiThread(uiTask);
    }
}
