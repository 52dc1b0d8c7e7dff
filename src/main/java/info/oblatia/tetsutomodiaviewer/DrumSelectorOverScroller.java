/*
 * Adapts the platform OverScroller to the Flingable interface; fling forwards all eight start,
 * velocity and bound arguments unchanged to OverScroller.fling.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.widget.OverScroller;

class DrumSelectorOverScroller extends OverScroller implements Flingable {

	public DrumSelectorOverScroller(Context context) {
		super(context);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

}
