package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.EditText;

class SaveClickListener implements
		DialogInterface.OnClickListener {
	final SaveAsDialog dialog;

	SaveClickListener(SaveAsDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Saves using the current directory and the typed name plus ".ttd". The dialog is dismissed
	 * even when the target is not a TimetableFragment.
	 */
	@Override
	public void onClick(DialogInterface dialog_, int which) {
		Fragment target = dialog.getTargetFragment();
		if (target instanceof TimetableFragment) {
			((TimetableFragment) target).saveDia(
					0,
					dialog.currentDir.getPath(),
					((EditText) dialog.dialogView.findViewById(R.id.saveas_edit))
							.getText().toString()
							+ ".ttd");
			((TimetableFragment) target).closeDrawer();
		}
		dialog.dismiss();
	}
}
