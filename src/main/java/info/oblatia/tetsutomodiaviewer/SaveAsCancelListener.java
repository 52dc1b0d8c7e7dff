/*
 * Cancel button handler: when the target is a TimetableFragment it closes that fragment's drawer,
 * then it always dismisses the dialog without saving.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class SaveAsCancelListener implements
		DialogInterface.OnClickListener {
	
	final SaveAsDialog dialog;
	
	SaveAsCancelListener(SaveAsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog_, int which) {
		Fragment target = dialog.getTargetFragment();
		if (target instanceof TimetableFragment) {
			((TimetableFragment) target).closeDrawer();
		}
		dialog.dismiss();
	}
}
