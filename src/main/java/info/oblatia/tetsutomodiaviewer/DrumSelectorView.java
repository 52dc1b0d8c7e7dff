/*
 * Horizontal drum picker: buildDrum creates a DrumSelectorScrollView with id 177778 holding a
 * horizontal LinearLayout with id 177777, whose children are one TextView per label between two
 * empty spacer views. Once the row is laid out, updateItemPositions records each label's centre
 * and width by item index. getItemOffset turns a centre into a scroll amount, and
 * getPositionForOffset turns a scroll amount back into an index. Every lookup goes through the two
 * fixed ids, and a 0 in childCenters[0] means positions have not been read yet.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DrumSelectorView extends FrameLayout {

	/**
	 * Centre x of each label inside the row, indexed by item index; null when the drum is empty or
	 * not yet built.
	 */
	private int childCenters[];
	/**
	 * Width of each label, indexed like childCenters; getPositionForOffset uses it to find a
	 * label's left edge.
	 */
	private int childWidths[];
	/**
	 * Half the scroll view's width, cached by getItemOffset once nonzero; getPositionForOffset
	 * adds it to a scroll amount to get the centre line.
	 */
	private int centerOffset;

	private Point screenSize;

	private int backgroundColor;
	int textColor;

	/**
	 * Pixels of margin on both sides of every row child; getPositionForOffset subtracts the same
	 * value, so the two must agree.
	 */
	private int itemMargin = 24;

	DrumSelectorCallback positionListener = null;

	public DrumSelectorView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public DrumSelectorView(Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public DrumSelectorView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Reads the default display's metrics on every call; addItemView uses it to turn the row
	 * height into pixels.
	 */
	public static float getScaledDensity(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.scaledDensity;
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		textColor = Color.BLACK;
		backgroundColor = AppUtils.invertColor(textColor);
		// FrameLayout skips onDraw by default; this turns drawing on for this view.
		setWillNotDraw(false);

		childCenters = null;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenSize = new Point();
		readDisplaySize(display, screenSize);
	}

	// 子Viewを追加する
	private void addItemView(String label, ViewGroup parent, int index) {
		TextView child;
		child = new TextView(getContext());
		// applyColor replaces a label's text colour only when it equals the new background, so
		// this grey is kept unless the background is that same grey.
		child.setTextColor(Color.GRAY);
		child.setTextSize(32);
		child.setText(label);
		child.setGravity(Gravity.CENTER);
		// The id is the item index, which updateItemPositions uses as the array slot; the spacers'
		// negative ids are skipped there.
		child.setId(index);
		// The two spacers, ids -1 and -2, get three fifths of the screen width and pad the row
		// before the first label and after the last.
		if( index == -1 || index == -2 ) {
			child.setWidth(screenSize.x * 3/5);
		}
		FrameLayout.LayoutParams layoutParams;
		// Height is 50 times the scaled density, so a scaled density of 2 gives a 100 pixel row.
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(50*getScaledDensity(getContext())));
		parent.addView(child, layoutParams);
		ViewGroup.MarginLayoutParams marginLayoutParams;
		marginLayoutParams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
		marginLayoutParams.setMargins(itemMargin, 0, itemMargin, 0);
		child.setLayoutParams(marginLayoutParams);
	}

	public int getItemOffset(int index) {
		// Cached on the first call where the scroll view has a nonzero width; until then each call
		// measures again. Example: a 400 pixel wide scroll view gives centerOffset 200, so a label
		// centred at 500 returns 300.
		if(centerOffset == 0) {
			// 177778: スクロールビューのID
			centerOffset = ((DrumSelectorScrollView)findViewById(177778)).getWidth()/2;
		}
		// An out-of-range index or a drum with no positions returns 0.
		if(childCenters == null || index < 0 || index >= childCenters.length) {
			return 0;
		} else {
			return childCenters[index] - centerOffset;
		}
	}

	public void updateItemPositions() {
		// 177777: 項目を並べるLinearLayoutのID
		ViewGroup insideViewGroup = (ViewGroup)findViewById(177777);
		// Runs only while slot 0 is still 0; a label laid out right of the leading spacer has a
		// positive centre, so positions are read once per build. The scroll view is refreshed only
		// after the arrays are filled.
		if(childCenters != null && childCenters[0] == 0 && insideViewGroup != null) {
			for(int i = 0; i<insideViewGroup.getChildCount(); i++) {
				View child = insideViewGroup.getChildAt(i);
				int id = child.getId();
				if(id < 0) continue;
				childCenters[id] = child.getLeft() + child.getWidth()/2;
				childWidths[id] = child.getWidth();
			}
			((DrumSelectorScrollView)findViewById(177778)).refresh();
		}
	}

	public void scrollToPosition(int index, boolean immediate) {
		((DrumSelectorScrollView)findViewById(177778)).scrollToPosition(index, immediate);
	}

	// Displayクラスからディスプレイの大きさを受け取る(API 13未満ではgetSize()が使えないので処理を分岐)
	@SuppressWarnings("deprecation")
	void readDisplaySize(Display display, Point size) {
		// If getSize throws, the catch falls back to the deprecated getters, so both fields are
		// still filled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			try {
					display.getSize(size);
			} catch(Exception e){
					size.x = display.getWidth();
					size.y = display.getHeight();
			}
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
	}

	public void setItemList(List<String> list, int initPosition) {
		// The list's full length becomes the item count.
		String[] items = list.toArray(new String[0]);
		setItems(items, initPosition);
	}

	public void setItems(String[] items, int initPosition) {
		buildDrum(items, items.length, initPosition);
	}

	/**
	 * Rebuilds everything from scratch: the old scroll view and row are removed, and the arrays
	 * are resized to count. It must not exceed items.length.
	 */
	public void buildDrum(String[] items, int count, int initPosition) {
		// Dropping the old views keeps one view per fixed id, so the findViewById lookups
		// elsewhere reach the new ones.
		DrumSelectorScrollView scrollView = (DrumSelectorScrollView) findViewById(177778);
		if(scrollView != null) {
			ViewGroup viewGroup = (ViewGroup)scrollView.findViewById(177777);
			if(viewGroup != null) {
				viewGroup.removeAllViews();
				scrollView.removeView(viewGroup);
			}
			this.removeView(scrollView);
		}

		scrollView = new DrumSelectorScrollView(getContext());
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setFadingEdgeLength(0);
		scrollView.setId(177778);
		// The new scroll view reports position changes to a DrumViewListener built on this view,
		// and gets the start position before any children exist.
		scrollView.setOnPositionChangedListener(new DrumViewListener(this));
		scrollView.setInitPosition(initPosition);

		// An empty drum keeps no positions, so the readers treat it as not built.
		childCenters = count > 0 ? new int[count] : null;
		// New int arrays already hold 0; this spells out the "not read yet" flag that
		// updateItemPositions checks.
		if (count > 0) childCenters[0] = 0;
		childWidths = new int[count];

		LinearLayout ll;
		ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundColor(Color.WHITE);

		// Leading spacer first, then the items in order, then the trailing spacer, so row child
		// i+1 holds item i.
		addItemView("", ll, -1);

		for(int j = 0; j < count; j++) {
			addItemView(items[j], ll, j);
		}

		addItemView("", ll, -2);

		ll.setId(177777);
		scrollView.addView(ll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.addView(scrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Gives the new row and its labels the current background colour.
		applyColor(backgroundColor);
		return;
	}

	public int getPositionForOffset(int offset) {
		if(childCenters != null) {
			// centerOffset stays 0 until getItemOffset has cached it; before that the offset alone
			// is the line.
			int line = centerOffset + offset;
			if(line > childCenters[0]) {
				if(childCenters[childCenters.length - 1] > line) {
					int i;
					for(i = 1; i < childCenters.length; i++) {
						if(line > childCenters[i]) continue;
						break;
					}
					// 子Viewの左端(余白を含む)が開始線以降なら一つ前の項目
					if(childCenters[i] - childWidths[i]/2 - itemMargin >= line) {
						// Steps back when the line falls in the gap between label i-1's centre and
						// label i's left edge including margin.
						i--;
					}
					return i;
				}else{
					return childCenters.length - 1;
				}
			}
			return 0;
		}
		return -1;
	}

	public void applyColor(int bgColor) {
		// textColor is derived from the new background by AppUtils.invertColor and kept for later
		// reads.
		int invTextColor = AppUtils.invertColor(bgColor);
		backgroundColor = bgColor;
		textColor = invTextColor;

		setBackgroundColor(backgroundColor);

		LinearLayout layout = (LinearLayout)findViewById(177777);
		if(layout != null) {
			layout.setBackgroundColor(bgColor);
			// Only TextView children change, which here includes both spacers.
			for(int i = 0; i<layout.getChildCount(); i++) {
				View viewChild = layout.getChildAt(i);
				if(viewChild instanceof TextView) {
					if(((TextView)viewChild).getCurrentTextColor() == bgColor) {
						((TextView)viewChild).setTextColor(invTextColor);
					}
					((TextView)viewChild).setBackgroundColor(bgColor);
				}
			}
		}
		return;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Positions are read here rather than in buildDrum, because getLeft and getWidth stay 0
		// until the row has been laid out.
		updateItemPositions();
	}

	public void setOnPositionChangedListener(DrumSelectorCallback listener) {
		positionListener = listener;
	}
}
