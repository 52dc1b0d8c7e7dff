package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

class UpdateOkListener implements DialogInterface.OnClickListener{
	final UpdateDialogFragment f;
	
	UpdateOkListener(UpdateDialogFragment f)
	{
		this.f = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// A forced update finishes the host activity, which must be a MainActivity.
		if(f.mForce)
		{
			((MainActivity)f.getActivity()).finish();
		}
		f.dismiss();
	}
}
