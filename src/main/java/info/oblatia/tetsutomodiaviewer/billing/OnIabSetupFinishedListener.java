/* Stand-in (billing service not rebuilt): IabHelper.startSetup's answer. */
package info.oblatia.tetsutomodiaviewer.billing;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;

public interface OnIabSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
