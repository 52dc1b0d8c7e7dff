/*
 * Stand-in for the store's in-app billing helper (the store's billing service is not rebuilt).
 * It answers as the store answers a user who has paid nothing: setup succeeds, the inventory holds
 * no purchase, and a purchase flow fails unpaid. Like the store's, each answer comes after the call
 * returns, posted to the main looper, and none comes after dispose(). Only a test's own call to
 * setPaidForTest(true) makes it answer paid.
 */
package info.oblatia.tetsutomodiaviewer.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.errors.Inventory;
import info.oblatia.tetsutomodiaviewer.errors.Purchase;

public class IabHelper {

	/** Response codes as the store gives them: 0 ok, 1 the user cancelled (nothing paid). */
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;

	/** The one item the app sells in the store. */
	static final String PRODUCT = "no_ads";

	private static boolean paidForTest;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	public IabHelper(Activity activity, String key) {
	}

	/** test-only: makes every helper answer as for a user who has bought the item. Nothing in the app calls it. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onSetupFinished(new BillingResult(RESULT_OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		if (paidForTest) inventory.addPurchase(new Purchase(PRODUCT));
		post(new Runnable() {
			public void run() {
				listener.onInventoryReceived(new BillingResult(RESULT_OK), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		final boolean paid = paidForTest && sku.equals(PRODUCT);
		post(new Runnable() {
			public void run() {
				if (paid) listener.onPurchaseFinished(new BillingResult(RESULT_OK), new Purchase(sku));
				else listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED), null);
			}
		});
	}

	/** No store screen is ever started, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}

	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) answer.run();
			}
		});
	}
}
