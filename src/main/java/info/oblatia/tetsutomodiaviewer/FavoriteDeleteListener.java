package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

import java.io.File;

/**
 * Click listener of "Delete" button in delete dialog.
 * 
 */
class FavoriteDeleteListener implements DialogInterface.OnClickListener {
	
	/** Parent dialog */
	final FavoriteDeleteDialog dialog;
	
	/**
	 * Constructor
	 * 
	 * @param dialog Parent FavoriteDeleteDialog
	 */
	FavoriteDeleteListener(FavoriteDeleteDialog dialog) {
		this.dialog = dialog;
	}
	
    /**
     * Delete the file
     * 
     * @param obj DialogInterface object from caller
     * @param which Which button is pushed
     */
	@Override
	public void onClick(DialogInterface obj, int which) {
		
		try {
			// The result of delete is ignored, and the target is reloaded even when deletion fails
			// or throws.
			new File(dialog.path).delete();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		((FavoriteFragment) dialog.getTargetFragment()).startLoading();
	}

}
