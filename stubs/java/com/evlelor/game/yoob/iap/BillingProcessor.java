// Stand-in for the Google Play in-app billing client; it is not the billing library and reaches no
// store. It answers as for a user who has paid nothing: onBillingInitialized is reported once the
// caller's onCreate is done, isSubscribed is false, nothing is listed as owned, and purchase()
// reports onBillingError, so no purchase goes through. No licence key is checked or made.
// Only a test's own call to setOwnedForTests can make a product owned.
package com.evlelor.game.yoob.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

	/** Google Play's code for "billing unavailable", reported for every purchase. */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);
		void onPurchaseHistoryRestored();
		void onBillingError(int errorCode, Throwable error);
		void onBillingInitialized();
	}

	private static final Set<String> ownedForTests = new LinkedHashSet<String>();

	private final IBillingHandler handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		this.handler = handler;
		// Posted, as the real client answers only after it has bound: the callers' handlers read the
		// field they assign this object to.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (BillingProcessor.this.handler != null)
					BillingProcessor.this.handler.onBillingInitialized();
			}
		});
	}

	/** For tests only: the products named here count as owned subscriptions; no names, none. */
	public static void setOwnedForTests(String... productIds) {
		synchronized (ownedForTests) {
			ownedForTests.clear();
			ownedForTests.addAll(Arrays.asList(productIds));
		}
	}

	public boolean isSubscribed(String productId) {
		synchronized (ownedForTests) {
			return productId != null && ownedForTests.contains(productId);
		}
	}

	public List<String> listOwnedProducts() {
		return new ArrayList<String>();
	}

	public List<String> listOwnedSubscriptions() {
		synchronized (ownedForTests) {
			return new ArrayList<String>(ownedForTests);
		}
	}

	public boolean purchase(Activity activity, final String productId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (handler != null)
					handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							new IllegalStateException("Google Play billing is not available: " + productId + " was not bought"));
			}
		});
		return false;
	}
}
