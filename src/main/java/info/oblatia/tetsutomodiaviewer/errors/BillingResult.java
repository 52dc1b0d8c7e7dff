/*
 * Stand-in (billing service not rebuilt): the outcome of a billing call, as the store's response
 * code; 0 is success, anything else a failure.
 */
package info.oblatia.tetsutomodiaviewer.errors;

public class BillingResult {
	private final int response;

	public BillingResult(int response) {
		this.response = response;
	}

	public boolean isFailure() {
		return response != 0;
	}
}
