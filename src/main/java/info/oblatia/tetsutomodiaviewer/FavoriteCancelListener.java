package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * Click listener of "cancel" button in favorite dialog.
 * 
 */
class FavoriteCancelListener implements DialogInterface.OnClickListener {
	
	/** Parent dialog */
	final FavoriteDialog dialog;
	
	/**
	 * Constructor
	 * 
	 * @param dialog Parent FavoriteDialog
	 */
	FavoriteCancelListener(FavoriteDialog dialog) {
		this.dialog = dialog;
	}
	
    /**
     * Close drawer without saving
     * 
     * @param obj DialogInterface object from caller
     * @param which Which button is pushed
     */
	@Override
	public void onClick(DialogInterface obj, int which) {
	
		// Close drawer
		Fragment me = dialog.getTargetFragment();
		// For other target types the button only closes the dialog, and the drawer stays as it is.
		if (me instanceof TimetableFragment) {
			((TimetableFragment) me).closeDrawer();
		}
	}

}
