package info.oblatia.tetsutomodiaviewer.billing;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.errors.Inventory;

/* Stand-in (billing service not rebuilt): IabHelper.queryInventoryAsync's answer. */
public interface QueryInventoryFinishedListener {
	void onInventoryReceived(BillingResult result, Inventory inventory);
}
