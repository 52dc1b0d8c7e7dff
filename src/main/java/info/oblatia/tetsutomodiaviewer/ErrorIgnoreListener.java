package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

/**
 * Click listener of "ignore" button in error report dialog.
 * 
 */
class ErrorIgnoreListener implements DialogInterface.OnClickListener {

	/** Parent dialog */
	final ErrorReportDialog dialog;

	/**
	 * Constructor
	 * 
	 * @param dialog Parent ErrorReportDialog
	 */
	ErrorIgnoreListener(ErrorReportDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Dismisses the dialog without sending the report
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}

}
