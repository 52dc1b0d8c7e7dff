/*
 * Lets a target fragment hear cancel clicks and each dialog rebuild from ProgressDialogFragment.
 */
package info.oblatia.tetsutomodiaviewer;

public interface ProgressDialogCallback
{
	public void onProgressCancelled();
	public void onDialogCreated( ProgressDialogFragment pdf );
}
