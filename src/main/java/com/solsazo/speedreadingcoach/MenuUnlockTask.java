/*
 * Posted by lockInput to run 500 ms later; it clears the scene's input lock and sets
 * primaryVisible on the five menu buttons again.
 */
package com.solsazo.speedreadingcoach;

class MenuUnlockTask implements Runnable {

	final MainMenuScene scene;

	MenuUnlockTask(MainMenuScene layoutMenu) {
		scene = layoutMenu;
	}

	@Override
	public void run() {
		scene.inputLocked = false;

		for (int x = 0; x < 5; x++) {
			scene.menuButtons[x].primaryVisible = true;
		}
	}
}
