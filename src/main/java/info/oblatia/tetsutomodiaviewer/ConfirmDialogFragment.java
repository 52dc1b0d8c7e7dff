/*
 * Builds a non-cancelable confirmation dialog for deleting file history. Its positive button hands
 * this fragment to DialogTargetClickListener, and its negative button only closes it. Both show
 * overrides ignore the given tag and register the fragment as "FileHistoryDelete", which is the
 * tag onResume looks up. A dismiss requested while the fragment is not resumed is recorded and
 * carried out on the next onResume.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Set by dismiss when the fragment is not resumed; cleared only after onResume finds the
     * tagged fragment.
     */
    boolean dismissPending;

    /**
     * The caller becomes the target fragment, with request code 0.
     */
    public static ConfirmDialogFragment newInstance(Fragment fragment) {
    	ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setCancelable(false);
        dialog.setTargetFragment(fragment, 0);
        return dialog;
    }

	public ConfirmDialogFragment() {
	}

	public void dismiss() {
		if ( isResumed() ) {
			super.dismiss();
		} else {
			dismissPending = true;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.filehistorydelete_title))
        .setPositiveButton(R.string.filehistorydelete_ｂｕｔｔｏｎ,
        		new DialogTargetClickListener(this))
        .setNegativeButton(android.R.string.cancel, null)
        .create();
        dialog.show();
        return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		if ( dismissPending ) {
			Fragment target = getActivity().getSupportFragmentManager()
					.findFragmentByTag("FileHistoryDelete");
			if ( target instanceof DialogFragment ) {
				((DialogFragment)target).dismiss();
				getFragmentManager().beginTransaction().remove(target).commit();
				dismissPending = false;
			}
		}
		super.onResume();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, "FileHistoryDelete");
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, "FileHistoryDelete");
	}
}
