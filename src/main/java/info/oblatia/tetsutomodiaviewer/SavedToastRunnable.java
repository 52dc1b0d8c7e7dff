package info.oblatia.tetsutomodiaviewer;

import android.widget.Toast;

/**
 * Used to display save completed text message
 * 
 */
class SavedToastRunnable implements Runnable {
	
	/** Parent listener */
	final FavoriteSaveListener listener;
	
	/**
	 * Constructor
	 * 
	 * @param listener The listener which invoked this
	 */
	SavedToastRunnable(FavoriteSaveListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		
		// This depends on the dialog still being attached to an activity when the runnable runs.
		String text = listener.dialog.getActivity()
				.getString(R.string.favorite_saved);
		Toast.makeText(
				listener.dialog.getActivity(),
				text, Toast.LENGTH_SHORT).show();
	}

}
