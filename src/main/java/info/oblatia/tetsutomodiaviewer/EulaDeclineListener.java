/*
 * Decline handler for the EULA dialog: finishing the host activity ends that screen without going
 * on to set up the UI.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.DialogInterface;

class EulaDeclineListener implements DialogInterface.OnClickListener
{
	final EulaDialogFragment eulaFragment;

	EulaDeclineListener( EulaDialogFragment fragment )
	{
		this.eulaFragment = fragment;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		Activity activity = this.eulaFragment.getActivity();
		activity.finish();
		return;
	}
}
