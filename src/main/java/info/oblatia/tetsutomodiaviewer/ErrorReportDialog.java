package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This dialog is displayed to check whether to send error report or not
 * 
 */
public class ErrorReportDialog extends DialogFragment {
	
	/** Path of the crash log to send */
	String logPath;
	
	/**
	 * Set up dialog
	 * 
	 * @param logPath Path of the crash log to send
	 * @return New ErrorReportDialog instance
	 */
	public static ErrorReportDialog newInstance(String logPath) {
		
		// Create new instance
		ErrorReportDialog instance = new ErrorReportDialog();
		
		// Create argument bundle
		Bundle args = new Bundle();
		// The key "mFileName" must match the one written in onSaveInstanceState.
		args.putString("mFileName", logPath);
		instance.setArguments(args);
		
		// Set flag NOT cancelable
		instance.setCancelable(false);
		
		// Because the dialog is not cancelable, back and outside touches do not close it; only the
		// two buttons do.
		return instance;
	}	
	
	/**
	 * Set up dialog instance
	 * Set title and button labels and listeners.
	 * File name is retrieved from argument bundle.
	 */	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Get argument
		if (savedInstanceState == null) {
			getArguments();
		}
		
		// The log path is always read from the arguments, whether or not saved state exists.
		logPath = getArguments().getString("mFileName");
		
		// Prepare for dialog
		AlertDialog dialog = 
				new AlertDialog.Builder(getActivity())

						.setTitle(getString(R.string.error_report_title))
						.setMessage(R.string.error_report_content)
						.setPositiveButton(
								R.string.error_report_send, 
								new ErrorSendListener(this))
						.setNegativeButton(
								R.string.error_report_ignore, 
								new ErrorIgnoreListener(this))
						.create();
		
		return dialog;
	}
	
	/**
	 * Overridden method to store arguments to bundle
	 */	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Store the log path
		outState.putString("mFileName", logPath);

		super.onSaveInstanceState(outState);
	}	
}
