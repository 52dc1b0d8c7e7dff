package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * Forwards the cancel button to the target's onProgressCancelled if it implements ProgressDialogCallback.
 * Otherwise the click is ignored here.
 */
class ProgressCancelListener implements DialogInterface.OnClickListener
{
	final ProgressDialogFragment fragment;

	ProgressCancelListener( ProgressDialogFragment fragment )
	{
		this.fragment = fragment;
	}

    @Override
	public void onClick( DialogInterface dialog, int which )
	{
		Fragment fragment = this.fragment.getTargetFragment();
		if( fragment instanceof ProgressDialogCallback ) {
			((ProgressDialogCallback)fragment).onProgressCancelled();
		}
	}
}
