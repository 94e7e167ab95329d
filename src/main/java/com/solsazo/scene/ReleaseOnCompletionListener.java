package com.solsazo.scene;

import android.media.MediaPlayer;

/**
 * OnCompletionListener that releases the MediaPlayer as soon as
 * playing is completed.
 */
class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {
    final TouchSceneView owner;
    ReleaseOnCompletionListener(TouchSceneView owner) { this.owner = owner; }

    /**
     * Frees each player created by playSound once its sound finishes.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
