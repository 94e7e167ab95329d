package com.solsazo.scene;

/**
 * A runnable that advances the view's clock and repaints the view
 */
class TickRunnable implements Runnable {
    final TouchSceneView owner;

    TickRunnable(TouchSceneView owner) {
        this.owner = owner;
    }

    /**
     * Runs on the UI thread. Advances the clock by one frame and repaints.
     */
    @Override
    public void run() {
        owner.tick();
    }
}
