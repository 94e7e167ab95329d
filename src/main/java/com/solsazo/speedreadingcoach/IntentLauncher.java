/*
 * Runnable that startAfterDelay posts to a Handler; when run, it starts the held intent from the
 * scene's context.
 */
package com.solsazo.speedreadingcoach;

import android.content.Intent;

class IntentLauncher implements Runnable {

	final MainMenuScene scene;
	private final Intent intent;

	IntentLauncher(MainMenuScene layoutMenu, Intent intent) {
		this.scene = layoutMenu;
		this.intent = intent;
	}

	@Override
	public void run() {
		scene.context2.startActivity(intent);
	}
}
