/*
 * Keeps one static premium flag for the whole app and passes every change to weakly held
 * listeners. The state comes from refreshPremiumState, which asks StoreBilling and then the
 * promotion. It also comes from purchase results, which arrive through onActivityResult or through
 * BuyListener's callback. All changes go through setPremium, which ignores repeats and removes
 * collected listeners before notifying.
 */
package com.solsazo.speedreadingcoach.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.solsazo.billing.StoreBilling;
import com.solsazo.speedreadingcoach.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static full version state. Only a purchase reported by the app store's billing, or the
 * promotion PromoDialog grants, turns it on; registered listeners are told of every change.
 */
public class PremiumManager {
	/**
	 * Request code of the store's purchase screen, whose result comes back through
	 * onActivityResult.
	 */
	private static final int PURCHASE_REQUEST = 10001;

	/**
	 * Starts false, so until the first refresh every caller sees the free version.
	 */
	private static boolean premium = false;

	/**
	 * Held weakly, so a closed screen is not kept alive by the static list.
	 */
	private static final ArrayList<WeakReference<PremiumStateListener>> listeners =
			new ArrayList<WeakReference<PremiumStateListener>>();

	/**
	 * Keeps the listener and tells it the current state at once.
	 */
	public static void register(Context context, PremiumStateListener listener) {
		listeners.add(new WeakReference<PremiumStateListener>(listener));
		// The callback runs at once, so a new screen need not query isPremium separately.
		// Registering the same listener twice holds it twice, and it is then told twice.
		listener.onPremiumChanged(premium);
	}

	public static boolean isPremium() {
		return premium;
	}

	/**
	 * Asks the store whether the full version was bought; if not, the promotion may still grant
	 * it.
	 */
	public static void refreshPremiumState(Activity activity) {
		// Example: if the app was not bought but the promotion returns true, premium turns on. If
		// it was bought, the promotion is skipped. If neither holds, premium is set to false,
		// which is announced when it was on.
		boolean full = StoreBilling.isPurchased();
		if (!full) {
			full = PromoDialog.showPromotionIfNeeded(activity);
		}
		setPremium(full);
	}

	/**
	 * Offers the full version; the buy button starts the purchase.
	 */
	public static void promptUpgrade(Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.full_version));
		alert.setMessage("Unlock every drill and passage, your own files and higher reading speeds with the full version. Buy it now?");
		alert.setNegativeButton(activity.getString(R.string.no), new DismissListener());
		alert.setPositiveButton(activity.getString(R.string.yes), new BuyListener(activity));
		alert.create().show();
	}

	/**
	 * Results of other requests are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST) {
			return;
		}
		// StoreBilling judges the result; a false answer leaves the state as it was.
		if (StoreBilling.handlePurchaseResult(resultCode, data)) {
			setPremium(true);
		}
	}

	/**
	 * Listeners are told only when the state changes.
	 */
	private static void setPremium(boolean isPremium) {
		// A call with the current value returns before touching the listeners, so repeated
		// refreshes send no duplicate notifications.
		if (premium == isPremium) {
			return;
		}
		premium = isPremium;

		// A copy is walked, so a listener may register while being told.
		ArrayList<PremiumStateListener> current = new ArrayList<PremiumStateListener>();
		// Cleared weak references are removed while the copy is built, so the list shrinks as
		// screens are garbage collected.
		Iterator<WeakReference<PremiumStateListener>> it = listeners.iterator();
		while (it.hasNext()) {
			PremiumStateListener listener = it.next().get();
			if (listener == null) {
				it.remove();
			} else {
				current.add(listener);
			}
		}
		for (PremiumStateListener listener : current) {
			listener.onPremiumChanged(premium);
		}
	}

	/**
	 * The upgrade prompt's buy button: starts the purchase and hears how it ended.
	 */
	private static class BuyListener implements DialogInterface.OnClickListener,
			StoreBilling.PurchaseListener {
		private final Activity activity;

		BuyListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passes itself as the purchase listener, so onPurchaseFinished below receives the
			// outcome.
			StoreBilling.startPurchase(activity, PURCHASE_REQUEST, this);
		}

		@Override
		public void onPurchaseFinished(boolean bought) {
			// A successful purchase turns premium on through setPremium, which notifies the
			// listeners. A failed one only shows a toast and leaves the state as it was.
			if (bought) {
				setPremium(true);
			} else {
				Toast.makeText(activity, "The purchase is not available here", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
