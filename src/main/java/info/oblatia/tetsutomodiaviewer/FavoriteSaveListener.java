package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.io.File;

/**
 * Click listener of "save" button in favorite dialog.
 * 
 */
class FavoriteSaveListener implements DialogInterface.OnClickListener {
	
	/** Parent dialog */
	final FavoriteDialog dialog;
	
	/** Name edit text box */
	private final EditText nameEdit;
	
	/** Favorite entry */
	private final FavoriteEntry route;
	
	/**
	 * Constructor
	 * 
	 * @param dialog Parent FavoriteDialog
	 * @param nameEdit Name edit text box
	 * @param route Favorite entry
	 */
	FavoriteSaveListener(
			FavoriteDialog dialog, EditText nameEdit, FavoriteEntry route) {
		
		this.dialog = dialog;
		this.nameEdit = nameEdit;
		this.route = route;
	}
	
	/**
	 * Create favorite entry
	 * 
	 * @param obj DialogInterface object from caller
	 * @param which Which button is pushed
	 */
	@Override
	public void onClick(DialogInterface obj, int which) {
		
		// Create name if specified
		String customName = nameEdit.getText().toString();
		
		// An empty name or a null path saves nothing and leaves the drawer open.
		if (!customName.equals("") && route.getName() != null) {
			
			try {

				// setLabel stores the display name only; the existence check uses the path set
				// when the drawer's favorite row was chosen.
				route.setLabel(customName);
				
				// Check existence of old file
				File newer = new File(route.getName());
				
				// If a file already exists at that path, nothing is saved, no toast is shown and
				// the drawer stays open.
				if (newer == null || !newer.exists()) {
					
					// File does not exist, save new one
					route.save();
				
					// Close drawer
					Fragment me = dialog.getTargetFragment();
					// Targets other than TimetableFragment get no drawer close.
					if (me instanceof TimetableFragment) {
						((TimetableFragment) me).closeDrawer();
					}
					
					// Post text message
					dialog.getActivity().runOnUiThread(new SavedToastRunnable(this));
					
				}
				
			} catch (Exception e) {
				// After a failure nothing is reported to the user and no toast appears.
				e.printStackTrace();
			}
		}
	}

}
