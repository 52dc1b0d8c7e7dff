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
import android.widget.TextView;

/**
 * This dialog asks whether to delete a favorite entry.
 * 
 */
public class FavoriteDeleteDialog extends DialogFragment {

	/** Title of the dialog to be deleted */
	String title;
	
	/** Path to the file to be deleted */
	String path;
	
	/** Flag to indicate that dismiss was requested while not resumed */
	boolean dismissPending;
	
	/**
	 * Create new instance
	 *
	 * @param parent Parent fragment
	 * @param title Title of the dialog to be deleted
	 * @param path Path to the file to be deleted
	 */
	public static FavoriteDeleteDialog newInstance(
			Fragment parent, String title, String path) {
		
		// The title and path travel in the arguments so onCreateDialog can read them on first
		// creation.
		FavoriteDeleteDialog inst = new FavoriteDeleteDialog();
		Bundle args = new Bundle();
		
		args.putString("title", title);
		args.putString("path", path);
		inst.setArguments(args);
		
		// Not cancelable
		inst.setCancelable(false);
		
		// Set target fragment
		inst.setTargetFragment(parent, 0);
	
		return inst;
	}
	
	
	/**
	 * Avoiding IllegalStateException when dismiss method is called during
	 * rotating screen.
	 */
	@Override
	public void dismiss() {
		
		// Dismissing while not resumed, for example during rotation, is deferred to onResume
		// through dismissPending.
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
			// On first creation the values come from the arguments; after recreation they come
			// from onSaveInstanceState, which uses the same keys.
			savedInstanceState = getArguments();
		}
		
		// Restore data
		title = savedInstanceState.getString("title");
		path = savedInstanceState.getString("path");
		
		// Inflate the view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View target = inflater.inflate(R.layout.favorite_delete_dialog, null);
		
		// Setup text label
		TextView textview = ((TextView) target.findViewById(R.id.text));
		textview.setText(title);
		
		// Setup dialog buttons and listener
		AlertDialog dialog = new AlertDialog.Builder(getActivity())

				.setTitle(getString(R.string.favorite_delete_title))
				
				.setPositiveButton(
						R.string.favorite_delete_button,
						new FavoriteDeleteListener(this))
						
				.setNegativeButton(android.R.string.cancel, null)
				
				.setView(target)
				.create();
		
		return dialog;
	}

	/**
	 * Overridden method to collapse same target
	 */
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		
		// The caller's tag is ignored so onResume can always find this dialog by a fixed tag.
		return super.show(transaction, "FavoriteDeleteDialog");
	}
	
	/**
	 * Overridden method to collapse same target
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		
		super.show(manager, "FavoriteDeleteDialog");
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
			FragmentManager fm = getFragmentManager();
			// If no fragment carries the tag, dismissPending stays set and the lookup is retried
			// on the next resume.
			Fragment existing = fm.findFragmentByTag("FavoriteDeleteDialog");
			
			// If exists, dismiss then remove
			if (existing instanceof DialogFragment) {
				((DialogFragment) existing).dismiss();
				// The fragment is removed after dismiss so it is not restored again on recreation.
				getFragmentManager().beginTransaction().remove(existing).commit();
				
				dismissPending = false;
			}
		}
		
		super.onResume();
	}
	
	/**
	 * Store instance data
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		// Save data
		outState.putString("title", title);
		// These keys must match the ones read in onCreateDialog.
		outState.putString("path", path);
	}
}
