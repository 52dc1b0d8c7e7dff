package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The scrolling part of DrumSelectorView (its parent). The item under the centre line is the
 * selected value: it is highlighted while scrolling, the drum snaps to it when the finger lifts,
 * and a tap reports it as selected.
 */
public class DrumSelectorScrollView extends HorizontalScrollView {

	/** Receives highlightItem and onSelected */
	DrumSelectorListener listener;

	/** Item under the centre line, -1 before the first layout */
	int selectedValue;

	private int initPosition;

	/** The replaced scroller, which tells where a fling will stop; null if it could not be replaced */
	private Flingable flingable;

	private GestureDetector gestureDetector;

	public DrumSelectorScrollView(Context context) {
		super(context);
		selectedValue = -1;
		initPosition = 0;
		flingable = ScrollerReplacer.replaceScroller(this, context);
		gestureDetector = new GestureDetector(context, new DrumGestureListener(this));
	}

	public void setOnPositionChangedListener(DrumSelectorListener listener) {
		this.listener = listener;
	}

	public void setInitPosition(int position) {
		initPosition = position;
	}

	/**
	 * Called by the parent once the item positions are measured: moves to the initial position.
	 */
	public void refresh() {
		scrollToPosition(initPosition, true);
	}

	public void scrollToPosition(int position, boolean immediate) {
		DrumSelectorView drum = (DrumSelectorView) getParent();
		if (drum == null) return;
		initPosition = position;
		int x = drum.getItemOffset(position);
		if (immediate) {
			scrollTo(x, 0);
		} else {
			smoothScrollTo(x, 0);
		}
		setSelectedValue(position);
	}

	private void setSelectedValue(int value) {
		if (value < 0 || value == selectedValue) return;
		int oldValue = selectedValue;
		selectedValue = value;
		if (listener != null) {
			listener.highlightItem(value, oldValue);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The items have their places now; the parent measures them once and calls refresh.
		if (getParent() instanceof DrumSelectorView) {
			((DrumSelectorView) getParent()).updateItemPositions();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		DrumSelectorView drum = (DrumSelectorView) getParent();
		if (drum != null) {
			setSelectedValue(drum.getPositionForOffset(l));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Snap to the item nearest to where the fling (if any) will stop.
			DrumSelectorView drum = (DrumSelectorView) getParent();
			if (drum != null) {
				int finalX = getScrollX();
				if (isFlinging()) {
					finalX = flingable.getFinalX();
				}
				int position = drum.getPositionForOffset(finalX);
				if (position >= 0) {
					initPosition = position;
					smoothScrollTo(drum.getItemOffset(position), 0);
				}
			}
		}
		return result;
	}

	private boolean isFlinging() {
		if (flingable instanceof DrumSelectorOverScroller) {
			return !((DrumSelectorOverScroller) flingable).isFinished();
		} else if (flingable instanceof DrumSelectorScroller) {
			return !((DrumSelectorScroller) flingable).isFinished();
		}
		return false;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.position = selectedValue >= 0 ? selectedValue : initPosition;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		initPosition = savedState.position;
	}

	static class SavedState extends BaseSavedState {
		int position;

		public static final Parcelable.Creator CREATOR = new DrumSelectorScrollViewStateCreator();

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
		}
	}
}
