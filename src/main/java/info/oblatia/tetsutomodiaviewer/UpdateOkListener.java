/*
 * OK-button handler for UpdateDialogFragment's dialog. It holds the fragment and reads mForce at
 * click time, then dismisses the fragment whether or not the activity was finished.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

class UpdateOkListener implements DialogInterface.OnClickListener{
	final UpdateDialogFragment fragment;
	
	UpdateOkListener(UpdateDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// A forced update finishes the host activity.
		if(fragment.mForce)
		{
			fragment.getActivity().finish();
		}
		fragment.dismiss();
	}
}
