/*
 * Reconciles MainActivity's static hasLicense with the no_ads purchase when an inventory query
 * returns. When the licence state changed and the restart preference is unset, it writes a marker
 * and may finish the activity with the restart flag set. When the state changed but that
 * preference is set, or the state did not change, it clears the restart flag.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.errors.Inventory;
import info.oblatia.tetsutomodiaviewer.billing.QueryInventoryFinishedListener;

class NoAdsInventoryListener implements QueryInventoryFinishedListener {

	final MainActivity activity;

	NoAdsInventoryListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryReceived(BillingResult result, Inventory inv) {
		// A forced licence or a failed query leaves both the licence state and the restart flag
		// untouched.
		if (MainActivity.licenseOverride || result.isFailure()) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		boolean wasHasLicense = MainActivity.hasLicense;
		MainActivity.hasLicense =  inv.hasPurchase("no_ads");
		if (wasHasLicense != MainActivity.hasLicense) {
			if (!prefs.getBoolean("restart", false)) {
				if (!MainActivity.hasLicense) {
					// Losing the licence writes marker B and restarts only if marker A is absent.
					// Gaining it writes marker A and restarts once marker A is present.
					AppUtils.writeMarkerB(prefs);
					// check first before restart (no needless restart)
					if (!AppUtils.hasMarkerA(prefs)) {
						activity.restartPending = true;
						activity.setRestartFlag(true);
						activity.finish();
					}
				} // if not license
				else {
					AppUtils.writeMarkerA(prefs);
					// check first before restart (no needless restart)
					if (AppUtils.hasMarkerA(prefs)) {
						activity.restartPending = true;
						activity.setRestartFlag(true);
						activity.finish();
					}
				} // if license
			}
			else {
				activity.setRestartFlag(false);  // no restart needed
			}
		}
		else {
			activity.setRestartFlag(false);  // no restart needed
		}
	}
}
