package com.solsazo.speedreadingcoach.engine;

/**
 * Told by PremiumManager whether the full version is on: once when registered, then on each
 * change.
 */
public interface PremiumStateListener {
	void onPremiumChanged(boolean isPremium);
}
