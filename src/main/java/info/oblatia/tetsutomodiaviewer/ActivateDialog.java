/*
 * Modal dialog that collects an activation ID and an activation code, and lets OK be pressed only
 * when updateOkButton accepts both fields. Each of the two edit fields gets its own text-watcher
 * object built with this dialog, and the OK and Cancel buttons go to listener objects that also
 * receive this dialog. The file name passed to newInstance travels in the arguments bundle and is
 * written again when state is saved. The calling fragment is recorded as the target with request
 * code 0.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class ActivateDialog extends DialogFragment {
	private String fileName;
	View dialogView;
	AlertDialog dialog;
	public static ActivateDialog newInstance(Fragment fragment, String fileName)
	{
		ActivateDialog dialog = new ActivateDialog();
		Bundle args = new Bundle();
		args.putString("mFileName", fileName);
		dialog.setArguments(args);
		// With cancelable false, the back key and a touch outside cannot close the dialog; only
		// its buttons can.
		dialog.setCancelable(false);
		dialog.setTargetFragment(fragment, 0);
		return dialog;
	}
	// IDが8桁で13の倍数、コードが16文字のときだけOKボタンを有効にする
	final void updateOkButton()
	{
		// getButton can return null before the dialog's views exist, and then nothing is changed.
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(ok != null) 
		{
			String slength = ((EditText)dialogView.findViewById(R.id.activation_id)).getText().toString();
			String sactive = ((EditText)dialogView.findViewById(R.id.activation_code)).getText().toString();
			boolean enable = false;
			if(slength.length() == 8 && sactive.length() == 16)
			{
				int length = 0;
				try {
					// An ID that is not a number falls back to 0, which keeps OK disabled.
					// Example: "00000013" parses to 13, a multiple of 13, so OK is enabled;
					// "12345678" leaves remainder 7, so it is not.
					length = Integer.valueOf(slength);
				} catch(Exception ex)
				{
					length = 0;
				}
				if(length != 0 && length % 13 == 0) enable = true;
			}
			ok.setEnabled(enable);
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(savedInstanceState == null)
        	getArguments();
		// The file name is always read from the arguments bundle, which the framework keeps with
		// the fragment across recreation.
		fileName = getArguments().getString("mFileName");
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.activate_dialog, null);
		EditText text = (EditText)dialogView.findViewById(R.id.activation_id);
		text.addTextChangedListener(new ActivationIdWatcher(this));
		text = (EditText)dialogView.findViewById(R.id.activation_code);
		text.addTextChangedListener(new ActivationCodeWatcher(this));
		dialog = new AlertDialog.Builder(getActivity())
		// Set Dialog Title
		.setTitle(getString(R.string.activation_title))
		.setPositiveButton(android.R.string.ok, new ActivationDialogClickListener(this))
		.setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
		.setView(dialogView)
		.create();
		dialog.show();
        return dialog;
      
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs the check once before any typing, so with both fields empty OK starts out disabled.
		updateOkButton();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("mFileName", fileName);
		super.onSaveInstanceState(outState);
	}
}
