/*
 * Ignores a failed purchase. A successful no_ads purchase sets the static licence fields and
 * records marker A in the default preferences. It then finishes MainActivity with the restart flag
 * and restartPending set.
 */
package info.oblatia.tetsutomodiaviewer;

import android.preference.PreferenceManager;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.billing.OnIabPurchaseFinishedListener;
import info.oblatia.tetsutomodiaviewer.errors.Purchase;

class NoAdsPurchaseListener implements OnIabPurchaseFinishedListener {

	final MainActivity activity;

	NoAdsPurchaseListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		if (result.isFailure()) {
			return;
		}
		else if (purchase.getSku().equals("no_ads")) {
			MainActivity.hasLicense = true;
			MainActivity.userLevel = 50;
			AppUtils.writeMarkerA(PreferenceManager.getDefaultSharedPreferences(activity));
			this.activity.restartPending = true;
			this.activity.setRestartFlag(true);
			this.activity.finish();
		}
	}
}
