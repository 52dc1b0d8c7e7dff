/*
 * Handles a press of whichever dialog button triggered it, since which is not checked: it reads
 * the id and code fields from the dialog's view and passes them to saveRecentFile when the target
 * fragment is a FrontFragment. It then dismisses the dialog in every case.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.EditText;

class ActivationDialogClickListener implements DialogInterface.OnClickListener {
	
	final ActivateDialog dialog;
	
	ActivationDialogClickListener(ActivateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Fragment fragment = this.dialog.getTargetFragment();
		if (fragment instanceof FrontFragment) ((FrontFragment) fragment)
			.saveRecentFile(((EditText) this.dialog.dialogView.findViewById(R.id.activation_id)).getText().toString(),
					((EditText) this.dialog.dialogView.findViewById(R.id.activation_code)).getText().toString());
		this.dialog.dismiss();
	}
}
