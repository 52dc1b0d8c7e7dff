/*
 * Once billing setup succeeds, starts an asynchronous inventory query whose result goes to the
 * activity's authListener; a failed setup stops the chain there.
 */
package info.oblatia.tetsutomodiaviewer;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.billing.OnIabSetupFinishedListener;

class StoreSetupListener implements OnIabSetupFinishedListener {

	final MainActivity activity;

	StoreSetupListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (result.isFailure()) {
			return;
		}
		this.activity.iabHelper.queryInventoryAsync(this.activity.authListener);
	}
}
