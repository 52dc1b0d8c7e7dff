package info.oblatia.tetsutomodiaviewer.billing;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;

/* Stand-in (billing service not rebuilt): IabHelper.startSetup's answer. */
public interface OnIabSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
