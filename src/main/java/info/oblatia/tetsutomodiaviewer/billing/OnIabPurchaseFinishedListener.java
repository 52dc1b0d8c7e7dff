/* Stand-in (billing service not rebuilt): IabHelper.launchPurchaseFlow's answer; purchase is null on failure. */
package info.oblatia.tetsutomodiaviewer.billing;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.errors.Purchase;

public interface OnIabPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
