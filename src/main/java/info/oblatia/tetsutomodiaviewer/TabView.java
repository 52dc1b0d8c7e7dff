/*
 * Custom tab button that draws its label centered with an AlignedTextDrawer, in white text on a
 * black background. While a finger is down the background switches to focusedColor. A selected tab
 * gets an 8-pixel strip in pressedColor along its top edge in a vertical layout, or along its left
 * edge otherwise. The size comes from onMeasure or setWidth/setHeight, the strip's direction from
 * the orientation of the LinearLayout two levels up (read in onLayout), and the touch area from
 * the view's own bounds.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class TabView extends View {
	public TabView(Context context) {
        super(context);
        init(context, null);
    }
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	private Rect touchRect;
	private Rect contentRect;
	private int width;
	private String text;
	private int textResId;
	private int textColor;
	private Paint paint;
	private AlignedTextDrawer renderer;
	private int backgroundColor;
	private int focusedColor;
	private int pressedColor;
	private boolean selected;
	private boolean pressed;
	private int orientation;
	private int height;
	private void init(Context context, AttributeSet attrs) {
		Resources res = this.getResources();
		if(attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
			// The label attribute supplies the text drawn in onDraw; without attrs the text stays
			// unset until setText is called.
			text = typedArray.getString(R.styleable.CustomView_label);
			textResId = typedArray.getResourceId(R.styleable.CustomView_labelText, -1);
			typedArray.recycle();
		}
		// テーマから背景色、文字色を取得(直後に黒地・白文字で上書き)
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true);
		backgroundColor = this.getResources().getColor(typedValue.resourceId);
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, typedValue, true);
		textColor = this.getResources().getColor(typedValue.resourceId);
		textColor = Color.WHITE;
		backgroundColor= Color.BLACK;
		// フォーカス中、タッチ中のリソースは上と異なりAPI LEVEL 14以上でのみ使える
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			focusedColor = res.getColor(R.color.blue_forcused);
			pressedColor = res.getColor(R.color.blue_pressed);
		}
		else
		{
			context.getTheme().resolveAttribute(android.R.attr.colorFocusedHighlight, typedValue, true);
			focusedColor = this.getResources().getColor(typedValue.resourceId);
			context.getTheme().resolveAttribute(android.R.attr.colorPressedHighlight, typedValue, true);
			pressedColor = this.getResources().getColor(typedValue.resourceId);
			focusedColor = res.getColor(R.color.blue_forcused);
			pressedColor = res.getColor(R.color.blue_pressed);
		}
		selected = false;
		pressed = false;
		touchRect = new Rect(0, 0, 0, 0);
		contentRect = new Rect(0, 0, 0, 0);
		paint = new Paint();
		renderer = new AlignedTextDrawer(context, null);
		
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity for this cast. density scales the label size, e.g. 15 ×
		// 2.0 = 30 px.
		WindowManager wm = ((Activity)context).getWindowManager();
		Display d = wm.getDefaultDisplay();
		d.getMetrics(metrics);
		density = metrics.density;
		
		this.setFocusable(true);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Style.STROKE);
		renderer.setCanvas(canvas);
		if(pressed) {
			// The pressed background uses focusedColor, while pressedColor is kept for the
			// selection strip below.
			this.setBackgroundColor(focusedColor);
		} else {
			this.setBackgroundColor(backgroundColor);
		}
		// contentRect is reset on every draw because the strip step below shrinks it.
		contentRect.left = 0;
		contentRect.top = 0;
		contentRect.right = width - 1;
		contentRect.bottom = height - 1;
		renderer.setColor(textColor);
		renderer.setTextSize(15.0f * density);
		renderer.drawAligned(text, contentRect, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
		if(selected)
		{
			// In a vertical layout the strip runs across the top, 8 px tall; otherwise it runs
			// down the left side, 8 px wide.
			if(orientation == LinearLayout.VERTICAL)
				contentRect.bottom = contentRect.top + 8;
			else
				contentRect.right = contentRect.left + 8;
			paint.setColor(pressedColor);
			paint.setStyle(Style.FILL);
			canvas.drawRect(contentRect, paint);
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The grandparent must be a LinearLayout, or this cast throws.
		orientation = ((LinearLayout)getParent().getParent()).getOrientation();
		// touchRect uses local coordinates, matching the view-relative values of MotionEvent.getX
		// and getY.
		touchRect.left = 0;
		touchRect.top = 0;
		touchRect.right = this.getWidth();
		touchRect.bottom = this.getHeight();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		// Takes the spec sizes as they are, whatever the mode, and replaces any values set through
		// setWidth or setHeight.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MainActivity.clearExitPending();
		// Masking removes the pointer index bits before the action is matched.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			break;
		case MotionEvent.ACTION_UP:
			pressed=false;
			int x = (int) event.getX();
			int y = (int) event.getY();
			// A click fires only if the finger is lifted inside the view's own bounds. A clickable
			// tab is clicked by the base handler below, so it is not clicked here as well.
			if(!isClickable() && touchRect.contains(x, y)){
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pressed=false;
			invalidate();
			break;
		}
		// Every event triggers a redraw, so the background follows the pressed flag.
		invalidate();
		return super.onTouchEvent(event);
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
	}
	public void setHeight(int h) {
		this.height = h;
	}
	@Override
	public void setSelected(boolean selected) {
		// Stores the flag for the strip drawn in onDraw and redraws at once.
		this.selected = selected;
		invalidate();
	}
	public void setText(String text) {
		// Does not trigger a redraw; the new text appears on the next draw.
		this.text = text;
	}
	public void setWidth(int w) {
		// Overwritten by the next onMeasure.
		this.width = w;
	}
	protected float density;

}
