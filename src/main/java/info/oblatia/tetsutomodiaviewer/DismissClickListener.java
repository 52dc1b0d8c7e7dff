/*
 * Dialog button listener that dismisses the ActivateDialog given at construction, not the
 * DialogInterface passed to onClick.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final ActivateDialog dialog;

	DismissClickListener( ActivateDialog dialog )
	{
		this.dialog = dialog;
		return;
	}

    @Override
	public void onClick( DialogInterface dialog, int id )
	{
		this.dialog.dismiss();
		return;
	}
}
