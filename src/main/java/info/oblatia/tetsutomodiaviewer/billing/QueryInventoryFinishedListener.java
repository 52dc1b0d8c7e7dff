/* Stand-in (billing service not rebuilt): IabHelper.queryInventoryAsync's answer. */
package info.oblatia.tetsutomodiaviewer.billing;

import info.oblatia.tetsutomodiaviewer.errors.BillingResult;
import info.oblatia.tetsutomodiaviewer.errors.Inventory;

public interface QueryInventoryFinishedListener {
	void onInventoryReceived(BillingResult result, Inventory inventory);
}
