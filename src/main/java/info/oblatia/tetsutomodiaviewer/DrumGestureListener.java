package info.oblatia.tetsutomodiaviewer;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This listener is used to notify touch event to DrumSelectorScrollView
 * 
 */
class DrumGestureListener implements GestureDetector.OnGestureListener {

	/** The view this listener will notify an event */
	final DrumSelectorScrollView view;
	
	/**
	 * Constructor
	 * 
	 * @param view The view this listener will notify an event
	 */
	DrumGestureListener(DrumSelectorScrollView view) {
		this.view = view;
	}
	
	/**
	 * onDown is implemented. Not used now.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false reports the down event as not consumed.
		return false;
	}

	/**
	 * onFling is implemented. Not used now.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	/**
	 * onLongPress is implemented. Not used now.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// Nothing to do
	}

	/**
	 * onScroll is implemented. Not used now.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	/**
	 * onShowPress is implemented. Not used now.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		// Nothing to do
	}

	/**
	 * Notify the selected value to the listener of the view.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		if (view.listener != null) {
			// This fires on every single tap with the current value, even if it has not changed.
			view.listener.onSelected(view.selectedValue);
		}
		
		// This reports not consumed even after notifying the listener.
		return false;
	}

}
