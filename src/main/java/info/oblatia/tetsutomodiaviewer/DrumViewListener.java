package info.oblatia.tetsutomodiaviewer;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * DrumViewListener receives events from the drum scroll view and
 * passes the selected value on to the callback of DrumSelectorView.
 * 
 */
class DrumViewListener implements DrumSelectorListener {
	
	/** Parent drum selector view */
	final DrumSelectorView view;
	
	/**
	 * Constructor
	 * 
	 * @param view Parent drum selector view
	 */
	DrumViewListener(DrumSelectorView view) {
		this.view = view;
	}
	
	/**
	 * Called to highlight the selected item
	 * 
	 * @param selectedValue Current selected value
	 * @param oldValue Old selected value
	 */
	@Override
	public void highlightItem(int selectedValue, int oldValue) {
		
		// Each child's id is compared with a value, so every item's id must equal the value it
		// shows.
		ViewGroup container = 
				(LinearLayout) view.findViewById(177777);
		
		// Highlight an item
		for (int i = 0; i < container.getChildCount(); ++i) {
			// When the old and new values are equal, this branch is skipped and the item gets the
			// selected color instead of gray.
			if (container.getChildAt(i).getId() == oldValue &&
					oldValue != selectedValue ) {
				
				((TextView) container.getChildAt(i))
						.setTextColor(Color.GRAY);
				continue;
			}
			else if (container.getChildAt(i).getId() == selectedValue) {
				
				((TextView) container.getChildAt(i))
						.setTextColor(view.textColor);
			}
		}
		
		// Notify the callback
		if (view.positionListener != null) {
			// This fires on every highlight, including when the selected value equals the old one.
			view.positionListener.onValueChanged(selectedValue);
		}	
	}
	
	/**
	 * Called when view is fix to a value
	 * 
	 * @param selectedValue Current selected value
	 */
	@Override
	public void onSelected(int selectedValue) {
		
		// Notify the callback
		if (view.positionListener != null) {
			// A settled selection is reported as onValueScrolled, not onValueChanged.
			view.positionListener.onValueScrolled(selectedValue);
		}
	}

}
