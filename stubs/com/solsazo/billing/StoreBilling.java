package com.solsazo.billing;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app store's in-app billing service, which can't be had here: there is no store
 * to ask and no purchase screen to open. It answers that the full version is not bought, and a
 * purchase started through it ends as not bought. Only a test's own call to setPurchasedForTest
 * makes it answer bought; no app code calls that.
 */
public class StoreBilling {

	/**
	 * Told how a purchase started with startPurchase ended.
	 */
	public interface PurchaseListener {
		void onPurchaseFinished(boolean bought);
	}

	private static boolean purchased = false;

	/**
	 * For tests only: makes the stand-in answer as if the full version had been bought.
	 */
	public static void setPurchasedForTest(boolean bought) {
		purchased = bought;
	}

	/**
	 * Whether the store holds a purchase of the full version.
	 */
	public static boolean isPurchased() {
		return purchased;
	}

	/**
	 * The store would open its purchase screen from activity and send its result back with
	 * requestCode. No such screen exists here, so the purchase ends at once with the store's
	 * answer.
	 */
	public static void startPurchase(Activity activity, int requestCode, PurchaseListener listener) {
		listener.onPurchaseFinished(purchased);
	}

	/**
	 * Whether a result from the purchase screen is a completed purchase of the full version.
	 */
	public static boolean handlePurchaseResult(int resultCode, Intent data) {
		return resultCode == Activity.RESULT_OK && purchased;
	}
}
