/*
 * Lays out two children, traininfo and quickmenu, centered horizontally near the bottom of the
 * group: quickmenu sits 8 dp above the bottom edge and traininfo 8 dp above quickmenu. onMeasure
 * gives each child an exact width of half the group's width and lets it choose its own height, and
 * onLayout then places the children by id.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class TrainInfoViewGroup extends ViewGroup {
	public TrainInfoViewGroup(Context context) {
		super(context);
		init(context, null, 0);
	}
	public TrainInfoViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	public TrainInfoViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	float density;
	private void init(Context context,  AttributeSet attrs, int defStyle) {
		// ViewGroups skip onDraw by default; this turns drawing back on.
		this.setWillNotDraw(false);
		Resources res = this.getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        density = metrics.density;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			for (int index = 0; index < getChildCount(); index++) {
				final View child = getChildAt(index);
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();
				int left, top, right, bottom;
				// Children with any other id are not positioned.
				switch(child.getId()) {
				case R.id.traininfo:
					// Example: a 1080×1000 px group with density 2, a 100 px tall quickmenu and a
					// 200 px tall traininfo puts traininfo at x 270–810, y 668–868, leaving a 16
					// px gap above quickmenu at y 884–984.
					left = (getWidth() - width) / 2;
					// If no quickmenu view is found, the exception is printed and the children
					// after this one are not placed.
					View menu = findViewById(R.id.quickmenu);
					top = (int)(getHeight() - menu.getMeasuredHeight() - 8.0f * density - height - 8.0f * density);
					right = left + width;
					bottom = top + height;
					child.layout(left, top, right, bottom);
					break;
				case R.id.quickmenu:
					left = (getWidth() - width) / 2;
					top = (int)(getHeight() - 8.0f * density - height);
					right = left + width;
					bottom = top + height;
					child.layout(left, top, right, bottom);
					break;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentRight = MeasureSpec.getSize(widthMeasureSpec);
        final int parentBottom = MeasureSpec.getSize(heightMeasureSpec);
        // The group claims the full spec size in both directions, whatever the spec mode.
        this.setMeasuredDimension(parentRight, parentBottom);
        try {
            for (int index = 0; index < getChildCount(); index++) {
            	int hlimit = parentRight / 2;
            	int vlimit = 0;
            	final View child = getChildAt(index);
            	// vlimit is ignored under UNSPECIFIED, so each child measures its own height.
            	child.measure(MeasureSpec.makeMeasureSpec(hlimit, MeasureSpec.EXACTLY), 
            			MeasureSpec.makeMeasureSpec(vlimit, MeasureSpec.UNSPECIFIED));
            }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }
}
