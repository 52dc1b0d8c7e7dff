/*
 * Shows an alert titled by update_info_title whose message is update_info_force or
 * update_info_warn, chosen by a boolean carried in the fragment arguments; its OK button is
 * handled by UpdateOkListener.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class UpdateDialogFragment extends DialogFragment{
	boolean mForce;
	
	public static UpdateDialogFragment newInstance(boolean force)
	{
		UpdateDialogFragment f = new UpdateDialogFragment();
		
		Bundle args = new Bundle();
		args.putBoolean("mForce", force);
		f.setArguments(args);
		
		// setCancelable(false) keeps back presses and outside touches from dismissing the dialog.
		f.setCancelable(false);
		
        return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if(savedInstanceState==null)
		{
			savedInstanceState = getArguments();
		}
		// The flag comes from the arguments that newInstance set, and it is also written to the
		// saved state on save.
		mForce = getArguments().getBoolean("mForce");
		
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.update_info_title))
		.setMessage(mForce ? R.string.update_info_force : R.string.update_info_warn)
		.setPositiveButton(android.R.string.ok,
		        new UpdateOkListener(this)).create();
		dlg.show();
		return dlg;
	}
	
	@Override
	public void onSaveInstanceState(Bundle out)
	{
        out.putBoolean("mForce", mForce);
        super.onSaveInstanceState(out);
	}
}
