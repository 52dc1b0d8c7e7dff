/* Stand-in (billing service not rebuilt): one bought item, by sku. */
package info.oblatia.tetsutomodiaviewer.errors;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
