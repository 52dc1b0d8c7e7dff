/*
 * Menu panel that hides itself 3000 ms after being shown. A Handler bound to the creating thread's
 * looper runs a QuickMenuHideTask; scheduleHide cancels any pending task first, so at most one is
 * queued. hideNow and release remove the pending task.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class QuickMenuView extends LinearLayout {

	Context		context;
	boolean 	hidePending;

	private Handler  handler = new Handler();
	private Runnable hideTask;
	private final int hideDelayMillis = 3000;

	public QuickMenuView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public QuickMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public QuickMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
	}

	public Rect getBoundsRect() {
		return new Rect(getLeft(), getTop(), getRight(), getBottom());
	}

	public void show() {
		// The timer restarts before the panel becomes visible, so repeated calls push the hide
		// back by the full delay.
		scheduleHide();
		setVisibility(View.VISIBLE);
	}

	public void cancelHide() {
		if(hideTask != null) {
			handler.removeCallbacks(hideTask);
			hideTask = null;
		}
	}

	public void scheduleHide() {
		cancelHide();
		hidePending = true;
		hideTask = new QuickMenuHideTask(this);
		handler.postDelayed(hideTask, hideDelayMillis);
	}

	public void hideNow() {
		if(hideTask != null) {
			handler.removeCallbacks(hideTask);
		}
		if(getVisibility() != View.INVISIBLE) {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Call when the view is no longer used: it removes the pending hide and drops the context
	 * reference.
	 */
	public void release() {
		if(hideTask != null) {
			handler.removeCallbacks(hideTask);
		}
		hideTask = null;
		context = null;
	}
}
