package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

/**
 * Click listener of "send" button in error report dialog.
 * 
 */
class ErrorSendListener implements DialogInterface.OnClickListener {
	
	/** Parent dialog */
	final ErrorReportDialog dialog;
	
	/**
	 * Constructor
	 * 
	 * @param dialog Parent ErrorReportDialog
	 */
	ErrorSendListener(ErrorReportDialog dialog) {
		// onClick casts the host activity to MainActivity, so this listener works only inside that
		// activity.
		this.dialog = dialog;
	}

	/**
	 * onClick method from OnClickListener is invoked when the button is pushed
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Let the activity upload the crash log
		((MainActivity) this.dialog.getActivity())
				.sendErrorReport(this.dialog.logPath);
		
		// Dismiss dialog
		this.dialog.dismiss();
	}

}
