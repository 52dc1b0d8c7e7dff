package info.oblatia.tetsutomodiaviewer.billing;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.errors.Purchase;

/* Stand-in (billing service not rebuilt): IabHelper.launchPurchaseFlow's answer; purchase is null on failure. */
public interface OnIabPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
