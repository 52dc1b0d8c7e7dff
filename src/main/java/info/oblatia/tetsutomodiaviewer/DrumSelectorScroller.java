/*
 * Adapts the older Scroller class to Flingable, so code written against that interface can drive
 * either scroller; fling forwards its eight arguments unchanged.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.widget.Scroller;

class DrumSelectorScroller extends Scroller implements Flingable {

	public DrumSelectorScroller(Context context) {
		super(context);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}


}
