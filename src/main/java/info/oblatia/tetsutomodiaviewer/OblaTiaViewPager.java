/*
 * ViewPager whose decision to take over touches for page swiping follows the common_switchpage
 * preference. init reads that mode, records the screen density and sets an edge band of 64 dp, and
 * onPreferencesChanged reads the mode again. onInterceptTouchEvent filters events by mode, page
 * and position before handing them to ViewPager, and onTouchEvent swallows exceptions thrown by
 * ViewPager.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class OblaTiaViewPager extends ViewPager {
	private float density;
    public OblaTiaViewPager(Context context) {
        super(context);
        init(context, null);
    }
    public OblaTiaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    private int switchMode;
    private int edgeSize;
    private Rect stationsBounds;
	private void init(Context context,  AttributeSet attrs) {
		stationsBounds = new Rect();
		loadSettings(PreferenceManager.getDefaultSharedPreferences(context));
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity, or this cast fails. Example: density 2.0 gives an edge
		// band of 128 px.
		WindowManager wm = ((Activity)context).getWindowManager();
		Display d = wm.getDefaultDisplay();
		d.getMetrics(metrics);
		density = metrics.density;
		edgeSize = (int)(64 * density);
	}
	private void loadSettings(SharedPreferences settings) {
		try {
			// The mode is stored as a string; if it is not a number, the previous mode (0 at
			// start) is kept.
			switchMode = Integer.parseInt(settings.getString("common_switchpage", "0"));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public void onPreferencesChanged(StationTimeTable stationTable, SharedPreferences settings) {
		loadSettings(settings);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
		boolean result = false;
		try {
			// Mode 0 never intercepts, so touches stay with the child views.
			if(switchMode == 0) return false;
			// On page index 3, in every nonzero mode, touches inside the left/top/right/bottom box
			// of stations_scroll are left to the child.
			if(getCurrentItem() == 3) {
				View scrollview = findViewById(R.id.stations_scroll);
				if(scrollview != null) {
					stationsBounds.left = scrollview.getLeft();
					stationsBounds.right = scrollview.getRight();
					stationsBounds.top = scrollview.getTop();
					stationsBounds.bottom = scrollview.getBottom();
					if(stationsBounds.contains((int)event.getX(), (int)event.getY())) {
						return false;
					}
				}
				
			}
			// Only the down event is filtered by position. Mode 2 lets ViewPager see it only
			// within the band at the left or right edge, and mode 3 only within the band at the
			// bottom; mode 1 and unknown modes pass it on. Example: width 1080 and a 128 px band
			// keep 128 < x < 952 with the children.
			if(switchMode >= 2 && event.getAction() == MotionEvent.ACTION_DOWN)
			{
				switch(switchMode) {
				case 2:
					int x = (int)event.getX();
					if(edgeSize < x && x < (getWidth() - edgeSize)) return false;
					break;
				case 3:
					int y = (int)event.getY();
					if(y < (getHeight() - edgeSize)) return false;
					break;
				default:
					break;
				}
				
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Also reached after an exception in the checks above.
		result = super.onInterceptTouchEvent(event);
		return result;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean result = false;
		try {
			result = super.onTouchEvent(event);
		} catch(Exception ex) {
			ex.printStackTrace();
			// A failure inside ViewPager is logged, and the event is still reported as handled.
			result = true;
		}
		return result;
	}
}
