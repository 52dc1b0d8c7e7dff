/*
 * Callback that receives the LinkEntry the user picked.
 */
package info.oblatia.tetsutomodiaviewer;

public interface LinkClickCallback {
	public void onFileSelected(LinkEntry linkEntry);
}
