package info.oblatia.tetsutomodiaviewer;

/**
 * Implemented by a target fragment to hear about cancel clicks and each dialog creation.
 */
public interface ProgressDialogCallback
{
	public void onCancelled2();
	public void onDialogCreated( ProgressDialogFragment pdf );
}
