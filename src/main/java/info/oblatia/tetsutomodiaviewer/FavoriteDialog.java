package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * This dialog creates a favorite entry for the timetable fragment.
 * 
 */
public class FavoriteDialog extends DialogFragment {
	
	/** Flag to indicate that dismiss was requested while not resumed */
	boolean dismissPending;
	
	/**
	 * Create new instance
	 * 
	 * @param target Target fragment
	 */
	public static FavoriteDialog newInstance(Fragment target) {
		
		// No arguments are set; the content comes from the target fragment, which must be a
		// TimetableFragment.
		FavoriteDialog inst = new FavoriteDialog();
		
		// Not cancelable
		inst.setCancelable(false);
		
		// Set target fragment
		inst.setTargetFragment(target, 0);
	
		return inst;
	}
	
	/**
	 * Avoiding IllegalStateException when dismiss method is called during
	 * rotating screen.
	 */
	@Override
	public void dismiss() {
		
		// Dismissing while not resumed is deferred to onResume through dismissPending.
		if (isResumed()) {
			super.dismiss();
		}
		else {
			dismissPending = true;
		}
	}
	
	/**
	 * Inflate custom view
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Restore instance data
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		else {
			dismissPending = savedInstanceState.getBoolean("mDismissFlag");
		}
		
		AlertDialog dialog;
		
		// When no diagram is loaded, the dialog is built with only a cancel button.
		if (((TimetableFragment) getTargetFragment()).getDiaData() == null) {
			
			// An empty dialog that the user can close if no diagram data is loaded
			dialog = new AlertDialog.Builder(getActivity())
					.setNegativeButton(android.R.string.cancel, new FavoriteCancelListener(this))
					.create();
		}
		else {
		
			// The settings are captured once at creation and handed to the save listener.
			FavoriteEntry entry = 
					((TimetableFragment) getTargetFragment()).collectSettings();
		
			// Inflate the view
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View target = inflater.inflate(R.layout.favorite_dialog, null);
		
			// Setup edit control and route name
			EditText edit = ((EditText) target.findViewById(R.id.favorite_name_edit));
			TextView  name = ((TextView) target.findViewById(R.id.favorite_routename));
			name.setText(entry.getTitle());
		
			// Setup dialog buttons and listener
			dialog = new AlertDialog.Builder(getActivity())

				.setTitle(getString(R.string.favorite_title))
				
				.setPositiveButton(
						getString(R.string.favorite_create),
						new FavoriteSaveListener(this, edit, entry))
						
				.setNegativeButton(
						android.R.string.cancel,
						new FavoriteCancelListener(this))
				
				.setView(target)
				.create();
		}

		return dialog;
	}

	/**
	 * Store a pending dismiss, so the recreated dialog performs it
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putBoolean("mDismissFlag", dismissPending);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Overridden method to collapse same target
	 */
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		
		// The caller's tag is ignored so onResume can find this dialog by a fixed tag.
		return super.show(transaction, "FavoriteDialog");
	}

	/**
	 * Overridden method to collapse same target
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		
		super.show(manager, "FavoriteDialog");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}	
	
	/**
	 * Perform a pending dismiss
	 */		
	@Override
	public void onResume() {
	
		if (dismissPending) {
			
			// Find tag fragment
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// If no fragment carries the tag, the flag stays set and the lookup is retried on the
			// next resume.
			Fragment existing = fm.findFragmentByTag("FavoriteDialog");
			
			// If exists, dismiss then remove
			if (existing instanceof DialogFragment) {
				((DialogFragment) existing).dismiss();
				// The fragment is removed after dismiss so it is not restored on recreation.
				getFragmentManager().beginTransaction().remove(existing).commit();
				
				dismissPending = false;
			}
		}
		
		super.onResume();
	}

}
