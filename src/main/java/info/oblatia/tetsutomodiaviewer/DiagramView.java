package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.util.Timer;

/**
 * @brief 列車ダイヤグラムを描画するView
 */
public class DiagramView extends BaseTimeTableView implements 
	TwoFingerGestureListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
	/**
	 * Text cell size from measureContent: height is |ascent| + descent of the current font, width
	 * the widest stationName.
	 */
	private CellSize labelSize;
	
	/**
	 * Rebuilt for every label in drawTimeScale: the height comes from the font metrics, the width
	 * from the label just measured.
	 */
	private CellSize timeLabelSize;
	
	/**
	 * Pixel gap around the header regions, also added to the stop label height to give the row
	 * spacing used as the y offset of the whole diagram.
	 */
	private int margin = 2;
	
    /**
     * Top-left corner cell, one stop column plus margin wide and two text rows high; its height
     * sets where the diagram and stop list begin.
     */
    private Rect headerRect;

    /**
     * The visible data window widened upward by one row, rebuilt in drawGrid and used by both
     * route drawers to cull segments.
     */
    private Rect extendedTimeRect;

	/**
	 * Column of stop labels below the header, as wide as one stop label plus margin.
	 */
	private Rect stopListRect;
	
	/**
	 * Strip across the top that holds the hour and minute ticks and their labels.
	 */
	private Rect timeAxisRect;
		
	/**
	 * Scratch rectangle reused for every stop label in drawStopList.
	 */
	private Rect stationRect;
	
	/**
	 * Scratch rectangle reused for time labels, the current-time line and its badge.
	 */
	private Rect labelRect;
	
	/**
	 * Visible window in data units (x in seconds, y in stop position), set in onDraw; in seamless
	 * mode its right side is cut at one day.
	 */
	private Rect visibleTimeRect;
	
	/**
	 * visibleTimeRect multiplied by the zoom factors, that is pixels before the scroll is
	 * subtracted; label placement tests scaled segment corners against it.
	 */
	private Rect scaledVisibleRect;
	
	/**
	 * Left null, so setting it as the path effect gives a plain solid line.
	 */
	private DashPathEffect solidEffect;
	
	private DashPathEffect dashedEffect;
	
	private DashPathEffect dottedEffect;
	
	private DashPathEffect dashDotEffect;
	
	/**
	 * Shared paint for grid lines, train lines and train labels; each drawer sets the color and
	 * style it needs before drawing.
	 */
	private Paint linePaint;
	
	/**
	 * Wide stroke in the background color drawn under a selected train, leaving a gap around its
	 * line.
	 */
	private Paint selectedPaint;
	
	/**
	 * Red outline used to circle label anchors; its color and style are set at the start of
	 * drawGrid.
	 */
	private Paint markerPaint;
	
	private AlignedTextDrawer textRenderer;
	
	/* 列車のタップ判定距離 */
	private Double thresholdDistance;
	
	/**
	 * applyBackgroundColor inverts this color, monoColor and axisColor whenever one of them equals
	 * the new background.
	 */
	private int textColor;
	
	private int backgroundColor;
	
	private int gridColor;
	
	private int axisColor;
	
	private int monoColor;
	
	/**
	 * Color of the current-time line and badge, read from resources in initView.
	 */
	private int currentTimeColor;
	
	/**
	 * Scroll target kept by scrollToCenter while the view has no width yet; -1 means nothing is
	 * pending, and layoutAreas applies it.
	 */
	private int pendingScrollX = -1;
	
	private int pendingScrollY = -1;
	
	/**
	 * Size of one stop label; height + margin is the row spacing, and the width also grows by
	 * nameSize.width when station names are shown.
	 */
	private CellSize stationSize;
	
	/**
	 * Width of the widest stop.name and one text row high, used only when showStationNames is on.
	 */
	private CellSize nameSize;
	
	/**
	 * Top and bottom of the visible area in data units, derived from scrollY in onDraw.
	 */
	private int scrollTopY = 0;
	
	private int scrollBottomY = 0;

	/**
	 * Seconds of the day at the left and right edges of the diagram; for scrollX 600 at zoom
	 * 10/100 the left edge is 600 * 100 / 10 = 6000 s, that is 1:40.
	 */
	private int scrollStartTime = 0;
	
	private int scrollEndTime = 0;
	
	/**
	 * The width a new Paint starts with; every thicker stroke is set back to this after its line
	 * is drawn.
	 */
	private float normalStrokeWidth;
	
	/**
	 * Used for train lines whose style flags have bit 0x80 set.
	 */
	private float thickStrokeWidth;
	
	/**
	 * gridStrokeWidth serves ten-minute lines, flagged stop lines and selected trains;
	 * hourStrokeWidth serves hour lines and, with thickLines, half-hour lines.
	 */
	private float gridStrokeWidth, hourStrokeWidth;
	
	/**
	 * When true the x scroll wraps at one day in clampScroll and segments past midnight are drawn
	 * again after the day's end.
	 */
	private boolean seamless = true;
	
	/**
	 * When true the time axis and diagram start at the left edge and the stop list is drawn over
	 * them without its own background or right border.
	 */
	private boolean wideView = true;
	
	private boolean monoFlag = false;
	
	/**
	 * Read from the debug_checkbox1 preference; when set each train label anchor gets a circle.
	 */
	private boolean markLabelAnchors = false;
	
	/**
	 * Segments marked closed are drawn only when this is true.
	 */
	private boolean horizontalLines = false;

	/**
	 * When true labels carry name, note and via after the train code.
	 */
	private boolean trainNames = false;
	
	/**
	 * When true half-hour grid lines use hourStrokeWidth instead of gridStrokeWidth.
	 */
	private boolean thickLines = false;
	
	private boolean hardwareAcceleration = false;
	
	/**
	 * When true stop.name is drawn in its own cell to the left of stationName.
	 */
	private boolean showStationNames;
	
	/**
	 * Part of the visible window that lies past midnight, moved back to start at 0; right 0 means
	 * the window does not cross midnight.
	 */
	private Rect wrappedVisibleRect;
	
	private Rect wrappedScaledRect;
	
	/**
	 * wrappedVisibleRect widened upward by one row in drawGrid, the seamless partner of
	 * extendedTimeRect.
	 */
	private Rect extendedWrappedRect;
	
    /**
     * Whether the clock line is drawn when auto-update is off; tickCurrentTime and loadPreferences
     * switch it.
     */
    private boolean showCurrentTime;
    
    /**
     * 0 never shows the clock line, 1 shows it for a countdown after each layout change, 2 shows
     * it all the time.
     */
    private int currentTimeMode;
    
    /**
     * Calls of tickCurrentTime left before the clock line hides in mode 1; onLayoutChanged sets it
     * to 6.
     */
    private int currentTimeCountdown;
	
	/**
	 * Text appended after a non-empty train.note in long labels.
	 */
	private String ordinalString;
	
	/**
	 * Only minute lines whose minute count is a multiple of this are drawn; 1 draws every minute.
	 */
	private int timeInterval = 1;
	
	/**
	 * 3 labels each train once on its first drawn segment; 2 labels each segment whose start stop
	 * has flag bit 256; other values draw no labels.
	 */
	private int trainNumMode = 3;
	
	/**
	 * Default y scale 30/100, so 100 data units take 30 pixels.
	 */
	public static int DEFAULT_Y_ZOOM = 30;
	public static int DEFAULT_Y_ZOOM2 = 100;
	/**
	 * setZoomY keeps zoomY in 2..200; zoomY2 has no bounds.
	 */
	private int maxZoomY = 200;
	private int minZoomY = 2;
	private int zoomY;
	private int zoomY2;
	
    /**
     * Default x scale 10/100, so an hour of 3600 s takes 360 pixels.
     */
    public static int DEFAULT_X_ZOOM = 10;
    public static int DEFAULT_X_ZOOM2 = 100;
	/**
	 * setZoomX keeps zoomX in 2..100; zoomX2 has no bounds.
	 */
	private int maxZoomX = 100;
	private int minZoomX = 2;
	private int zoomX;
	private int zoomX2;
    
    /**
     * Clock read by onDraw on every frame and used for the current-time line and badge.
     */
    private Time clockTime;
	
	/**
	 * Label font size in pixels, converted from the dp preference.
	 */
	private float fontSize;
	
	/**
	 * Ten-minute label spacing: 1 chooses it from the visible width, 10, 20 or 30 force it, 0
	 * shows none.
	 */
	private int timeDivisions = 1;
	
	/**
	 * Scratch endpoints reused for every segment so drawing creates no points.
	 */
	private Point tmpPointStart;
	private Point tmpPointEnd;
	
	/** スクロールアニメーションを保持する変数*/
	Scroller scroller;
	
	/**
	 * Handles scroll, fling and tap gestures when no two-finger gesture is running.
	 */
	private GestureDetector gestureDetector;
	
	/**
	 * Two-finger pinch handling; onTouchEvent feeds it first.
	 */
	private TwoFingerGestureDetector touchHandler;
	
	/**
	 * Created on the constructing thread; fling animation steps are posted to it.
	 */
	final Handler uiHandler = new Handler();
	
	/**
	 * Created in onAttached to run DiagramTimerTask every 1000 ms and cancelled in onDetached and
	 * release.
	 */
	Timer autoUpdateTimer = null;
	
	/**
	 * While true, the current-time line and badge sit at the horizontal middle of the diagram.
	 */
	boolean autoUpdate = false;
	/**
	 * Set by onFling and cleared by onDown and setSelectedTrain; the centered time line is hidden
	 * while it is set.
	 */
	boolean flinging;
	
	/**
	 * Train drawn on top with a halo and kept across restarts through SavedState.
	 */
	private Timetable selectedRoute;
	
	/**
	 * |ascent| of the font, used as the baseline so time labels touch the top of the axis.
	 */
	private int textAscent;
	
	/**
	 * Each constructor passes on to the base view and then runs the same initView.
	 */
	public DiagramView(Context context) {
		super(context);		
		initView(context, null, 0);
	}

	public DiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public DiagramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}
    
	/**
	 * Paints, rectangles and detectors are built before the zoom setters and loadPreferences, so
	 * the preference values override the defaults set here.
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		autoUpdateTimer = null;
		autoUpdate = false;
		thresholdDistance = 60.0;
		timeDivisions = 1;
		hardwareAcceleration = false;
		this.currentTimeMode = 0;
		
        backgroundColor = Color.WHITE;
        textColor = Color.BLACK;
        gridColor = Color.GRAY;
        axisColor = Color.BLACK;        
        monoColor = Color.BLACK;
        // Accessing resources works here because the base constructor has already run.
        currentTimeColor = getResources().getColor(R.color.blue_pressed);
        selectedRoute = null;
        setBackgroundColor(backgroundColor);
            
    	textRenderer = new AlignedTextDrawer(context, null);
        
        linePaint = new Paint();
        selectedPaint = new Paint();
        markerPaint = new Paint();
            
    	// A fresh Paint's stroke width, a hairline, becomes the width every thicker line returns
    	// to.
    	normalStrokeWidth = linePaint.getStrokeWidth();
        thickStrokeWidth = 2.5f;
        gridStrokeWidth = 3f;
        hourStrokeWidth = 5f;

        labelRect = new Rect(0, 0, 0, 0);
        stationRect = new Rect(0, 0, 0, 0);
        headerRect = new Rect(0, 0, 0, 0);
        stopListRect = new Rect(0, 0, 0, 0);
        timeAxisRect = new Rect(0, 0, 0, 0);
        visibleTimeRect = new Rect(0, 0, 0, 0);
        scaledVisibleRect = new Rect(0, 0, 0, 0);
        extendedTimeRect = new Rect(0, 0, 0, 0);
        wrappedVisibleRect = new Rect(0, 0, 0, 0);
        wrappedScaledRect = new Rect(0, 0, 0, 0);
        extendedWrappedRect = new Rect(0, 0, 0, 0);

        timeLabelSize = new CellSize(0, 0);
        labelSize = new CellSize(0, 0);
        stationSize = new CellSize(0, 0);
        nameSize = new CellSize (0, 0);
        
        tmpPointStart = new Point();
        tmpPointEnd = new Point();
        
        ordinalString = context.getString(R.string.view_ordinal);
        
        showStationNames = false;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        touchHandler = new TwoFingerGestureDetector(context, this);
        
        solidEffect = null;
        
        // Intervals are alternating on and off lengths in pixels: 6 on, 3 off here, 3 on and 3 off
        // for dots, 8 on, 4 off, 4 on, 4 off for dash-dot.
        dashedEffect = new DashPathEffect(new float[] { 6, 3 }, 0);
        dottedEffect = new DashPathEffect(new float[] { 3, 3 }, 0);
        dashDotEffect = new DashPathEffect(new float[] { 8, 4, 4, 4 }, 0);
        
        scrollX = 0;
        scrollY = 0;
        selectedRoute = null;

        // The clock uses the Asia/Tokyo zone, not the device zone, for the current-time line.
        clockTime = new Time("Asia/Tokyo");
        showCurrentTime = false;
        
        // The setters clamp zoomX and zoomY to their ranges; the divisors are stored unchecked.
        setZoomX(DEFAULT_X_ZOOM);
        setZoomX2(DEFAULT_X_ZOOM2);
        setZoomY(DEFAULT_Y_ZOOM);
        setZoomY2(DEFAULT_Y_ZOOM2);
        
        setLongClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        // Preferences come last so they override defaults set above, including the touch threshold
        // and font size.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadPreferences(prefs);
	}
	
	/**
	 * 設定の読み込み
	 * @param prefs
	 */
	private void loadPreferences(SharedPreferences prefs) {
		// Several values are stored as strings and parsed with Integer.parseInt, so a non-numeric
		// value throws NumberFormatException out of the caller.
		monoFlag = prefs.getBoolean("diagram_mono", false);
		horizontalLines = prefs.getBoolean("diagram_hline", false);
		trainNames = prefs.getBoolean("diagram_trainame", false);
		markLabelAnchors = prefs.getBoolean("debug_checkbox1", false);
		timeInterval = Integer.parseInt(prefs.getString("diagram_interval", "1"));
		trainNumMode = Integer.parseInt(prefs.getString("diagram_trainnum", "3"));
		thickLines = prefs.getBoolean("diagram_thickline", false);
		seamless = prefs.getBoolean("diagram_seamless", false);
		thresholdDistance = (double)Integer.parseInt(prefs.getString("diagram_threshold", "60"));       
		timeDivisions = Integer.parseInt(prefs.getString("diagram_divisions", "1"));
		fontSize = dpToPx(Integer.parseInt(prefs.getString("diagram_fontsize", "12")));
		wideView = prefs.getBoolean("diagram_wideview", true);
		hardwareAcceleration = prefs.getBoolean("hardware_acceleration", false);	
		this.currentTimeMode = Integer.parseInt(prefs.getString("diagram_current_time", "0"));
		
		// Mode 2 turns the clock line on at once; modes 0 and 1 leave showCurrentTime as it was.
		if (this.currentTimeMode == 2) this.showCurrentTime = true;
		
		if (hardwareAcceleration && Build.VERSION.SDK_INT >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}
	
    /**
     * 指定された座標に位置するTrainオブジェクトを探索する
     * @param x, y 時刻・駅位置に換算した座標
     * @return Trainインスタンス。見つからない時はnull
     */
	private Timetable findRouteAt(StationTimeTable table, int x, int y)
	{
    	// Checks every unstarted segment of both direction lists that meets visibleTimeRect and
    	// whose box contains (x, y), keeps the route with the smallest distance from the point to
    	// the segment's line, and returns null when that distance is above thresholdDistance or
    	// nothing was found.
    	int i, j;
    	Timetable selectedRoute = null, route;
    	TimeSegment segment;
    	Rect segRect;
    	int size;
    	int left, top, right, bottom;
    	double b, slope;
    	Double distance;
    		
    	// Starting at Double.MAX_VALUE lets the first candidate always win.
    	Double smallestDistance = Double.MAX_VALUE;
    	
		for (i = 0; i < table.selectedOutbound.size(); i++) {
			route = table.selectedOutbound.get(i);
			size = route.segments.size();			
			for (j = 0; j < size; j++) {
				segment = route.segments.get(j);
				if (!segment.started && Rect.intersects(segment.bounds, visibleTimeRect)) {
	    			segRect = segment.bounds;
	    			left = segRect.left;
	    			top = segRect.top;
	    			right = segRect.right;
	    			bottom = segRect.bottom;
	    			// A zero-width or zero-height box is skipped, which also keeps right - left
	    			// out of the divisor below.
	    			if (top == bottom || left == right) continue;
	    			if (top > y) continue;
	    			if (bottom < y) continue;
	    			if (left > x) continue;
	    			if (right < x) continue;
	    			
	    			// Outbound segments run from (left, top) to (right, bottom), so the line is y
	    			// = slope*x + b through the top-left corner, e.g. bounds 100..200 by 300..500
	    			// give slope 2 and b 100.
	    			slope = (double)(bottom - top) / (right - left);
	    			b = top - left * slope;
	    			// Equals |slope*x - y + b| / sqrt(slope² + 1), the perpendicular distance; for
	    			// slope 2, b 100 and the point (150, 420) it is |300 - 420 + 100| / sqrt(5),
	    			// about 8.9.
	    			distance = Math.sqrt(Math.abs((b + (slope * x - y)) * (slope * x - y + b) / (slope * slope + 1)));

	    			if (distance < smallestDistance) {
	    				smallestDistance = distance;
	    				selectedRoute = route;
	    			}
				}
			}				
		}
		
		for (i = 0; i < table.selectedInbound.size(); i++) {
			route = table.selectedInbound.get(i);
			size = route.segments.size();
			for (j = 0; j < size; j++) {
				segment = route.segments.get(j);
				if (!segment.started && Rect.intersects(segment.bounds, visibleTimeRect)) {				
	    			segRect = segment.bounds;
	    			left = segRect.left;
	    			top = segRect.top;
	    			right = segRect.right;
	    			bottom = segRect.bottom;
	    			if (top == bottom || left == right) continue;
	    			if (top > y) continue;
	    			if (bottom < y) continue;
	    			if (left > x) continue;
	    			if (right < x) continue;
	    			
	    			// Inbound segments run from (left, bottom) to (right, top), so the slope is
	    			// negative and b is taken at the bottom-left corner; bounds 100..200 by
	    			// 300..500 give slope -2 and b 700.
	    			slope = (double)(top - bottom) / (right - left);
	    			b = bottom - left * slope;
	    			distance = Math.sqrt(Math.abs((b + (slope * x - y)) * (slope * x - y + b) / (slope * slope + 1)));

	    			if (distance < smallestDistance) {
	    				smallestDistance = distance;
	    				selectedRoute = route;
	    			}
				}
			}
		}
		//選択座標から閾値以上離れた列車は選択しない
		if (smallestDistance > thresholdDistance) selectedRoute = null;
		return selectedRoute;			
	}
    	
	/**
	 * @brief OUTBOUND方向の列車を描画する
	 * @param canvas 描画対象
	 * @param train 描画したいTrainインスタンス
	 */
    private void drawOutboundRoute(StationTimeTable table, Timetable train, Canvas canvas, int offsetY, boolean isSelected) {
    	// Draws one outbound train segment by segment in its line style, from the top-left to the
    	// bottom-right of each segment's bounds, and may add a rotated label; isSelected adds the
    	// halo and wider line.
    	try {    		
    		// The line style comes from table.lineStyles indexed by train.typeIndex. Flag 1 on that
    		// cell hides the train entirely.
    		TextCell style = table.lineStyles.get(train.typeIndex);
        	if (!style.hasFlags(1)) {
        		if (monoFlag)
        			linePaint.setColor(monoColor);
        		else
        			linePaint.setColor(table.getLineColor(train));

        		if (train.code.contentEquals("1")) {
    				
    			}
        		
        		// Trains with an ERROR direction are not drawn at all.
        		if (train.getDirection() == Direction.ERROR) return;
        		// Segments are built on first use from the table's stops; a train that still has
        		// none is left out.
        		if (train.segments == null) {
        			train.update(table.stops);
        			if (train.segments == null) return;
        		}
    			
        		// In label mode 3 this limits the label to the first segment actually drawn.
        		boolean labelDrawn = false;
        		boolean scrollSeamless;    		
                TimeSegment segment;
		   		for (int i = 0; i < train.segments.size(); i++) {
		   			segment = train.segments.get(i);
		   			
		    		// Started segments are never drawn, matching findRouteAt, which never selects
		    		// them.
		    		if (segment.started) continue;
		    		
		    		//水平線の設定が無効なら閉じた区間は描かない
		    		if (segment.closed && !horizontalLines) continue;
		    		
		    		//表示範囲外の列車は描かない
		    		scrollSeamless = false;
	    			// extendedTimeRect is the visible window in data units, extended one row upward in
	    			// drawGrid. When seamless scrolling is on, a segment outside it may still show
	    			// after midnight.
	    			if (!Rect.intersects(segment.bounds, extendedTimeRect)) {
		    			//隣接する翌日の範囲もチェック
		    			if (seamless) {
		    				// A window that does not cross midnight has no wrapped part, so the
		    				// segment is simply outside.
		    				if (wrappedVisibleRect.right == 0) continue;
		    				if (!Rect.intersects(segment.bounds, extendedWrappedRect)) continue;
		    				scrollSeamless = true;
		    			} else {
		    				continue;
		    			}
	    			}

		   			// Bit 0x80 of the style flags selects the thick stroke; the low two bits pick
		   			// solid, dashed, dotted or dash-dot for values 0 to 3.
		   			int flags = style.style.flags;
		    		if ((flags & 0x80) == 0x80) {
			    		linePaint.setStrokeWidth(thickStrokeWidth);
		    		}
		    		
		    		switch (flags & 0x03) 
		    		{
		    		default:
		    			linePaint.setPathEffect(solidEffect);
		    			break;
		    		case 0:
		    			linePaint.setPathEffect(solidEffect);
		    			break;
		    		case 1:
		    			linePaint.setPathEffect(dashedEffect);
		    			break;
		    		case 2:
		    			linePaint.setPathEffect(dottedEffect);
		    			break;
		    		case 3:
		    			linePaint.setPathEffect(dashDotEffect);
		    			break;
		    		}
		    		
		    		// The selected train is drawn with gridStrokeWidth over a 7-pixel
		    		// background-colored stroke, leaving a gap around it.
		    		if (isSelected) {
		    			//選択表示される時は線を太めにする
		    			linePaint.setStrokeWidth(gridStrokeWidth);
		    			selectedPaint.setStyle(Paint.Style.STROKE);
		    			selectedPaint.setColor(backgroundColor);
		    			selectedPaint.setStrokeWidth(7f);
		    		}
		    		
		    		if (seamless && scrollSeamless) {
		    			//当日表示範囲外にあった場合
	    				int dayShift = segment.bounds.left - scrollStartTime < 0 ? 86400 : 0;
	    				// Each end before scrollStartTime is pushed one day later; with
	    				// scrollStartTime 82800 (23:00) and left 600 (0:10) the start lands 4200 s
	    				// right of the edge, 420 px at zoom 10/100.
	    				tmpPointStart.x = (segment.bounds.left - scrollStartTime + dayShift) * zoomX / zoomX2 + visibleRect.left;
	    				dayShift = segment.bounds.right - scrollStartTime < 0 ? 86400 : 0;
	    				tmpPointEnd.x = (segment.bounds.right - scrollStartTime + dayShift) * zoomX / zoomX2 + visibleRect.left;
	    			} else {
	    				tmpPointStart.x = (segment.bounds.left - scrollStartTime) * zoomX / zoomX2 + visibleRect.left;
	    				tmpPointEnd.x = (segment.bounds.right - scrollStartTime) * zoomX / zoomX2 + visibleRect.left;
    				}
		    		
		    		// Outbound lines start at the top of the bounds; offsetY is the row spacing
		    		// passed from drawGrid.
		    		tmpPointStart.y = (segment.bounds.top - scrollTopY) * zoomY / zoomY2 + visibleRect.top + offsetY;
		    		tmpPointEnd.y = (segment.bounds.bottom - scrollTopY) * zoomY / zoomY2 + visibleRect.top + offsetY;
		    		
		    		// The halo is drawn first so the colored line sits on top of it.
		    		if (isSelected)
			    		canvas.drawLine(tmpPointStart.x, tmpPointStart.y, tmpPointEnd.x, tmpPointEnd.y, selectedPaint);
		    		canvas.drawLine(tmpPointStart.x, tmpPointStart.y, tmpPointEnd.x, tmpPointEnd.y, linePaint);
		    		    			    		
		    		// Width and effect go back to normal so the next segment and other drawers
		    		// start from a plain line.
		    		linePaint.setStrokeWidth(normalStrokeWidth);
		    		linePaint.setPathEffect(solidEffect);
		    		
		    		// The outer test decides whether this segment may carry a label at all, the
		    		// inner one whether it still needs one.
		    		if (trainNumMode == 3 || (trainNumMode == 2 && train.stops[segment.startIndex].hasFlagBit256())) {
		    		if (trainNumMode == 2 || (trainNumMode == 3 && labelDrawn == false)) {
		    			int x, y;
		    			// A copy is scaled so the train's stored bounds stay in data units.
		    			TimeSegment s = segment.copy();
		    			if (seamless && scrollSeamless) {
		    				// In seamless mode a whole day is added to both ends before scaling,
		    				// so subtracting the scaled scroll later puts the label after
		    				// midnight.
		    				s.bounds.left = (s.bounds.left + 86400) * zoomX / zoomX2;
		    				s.bounds.right = (s.bounds.right + 86400) * zoomX / zoomX2;
			    		} else {
	    					s.bounds.left = s.bounds.left * zoomX / zoomX2;
	    					s.bounds.right = s.bounds.right * zoomX / zoomX2;
			    		}
		    			// Scaled in two steps, multiply then divide, as the other integer
		    			// conversions are.
		    			s.bounds.top *= zoomY;
		    			s.bounds.top /= zoomY2;
		    			s.bounds.bottom *= zoomY;
		    			s.bounds.bottom /= zoomY2;
		    			
		    			// The label goes at the segment's start corner when mode 2 is on or that
		    			// corner is on screen.
		    			if (trainNumMode == 2 || scaledVisibleRect.contains(s.bounds.left, s.bounds.top))
		    			{
		    				x = s.bounds.left;
	    					y = s.bounds.top;
		    			} else {	
		    				// A flat or vertical segment keeps its start corner, which keeps the
		    				// divisors below from being zero.
		    				if (s.bounds.left == s.bounds.right || s.bounds.top == s.bounds.bottom) {
		    					x = s.bounds.left;
		    					y = s.bounds.top;
		    				} else {
		    					//表示範囲の上端（または左端）との交点にラベルを置く
		    					y = scaledVisibleRect.top;
			    				// Interpolates x where the line meets the visible top; bounds
			    				// 100..300 by 0..400 with top 100 give (300*100 + 100*300) / 400 =
			    				// 150.
			    				x = (s.bounds.right * (y - s.bounds.top) + s.bounds.left * (s.bounds.bottom - y)) / (s.bounds.bottom - s.bounds.top);
			    				// If that crossing is left of the view, the label moves to the
			    				// left edge and y is interpolated there instead.
			    				if (x < scaledVisibleRect.left) {
			    					x = scaledVisibleRect.left;
			    					y = (s.bounds.bottom * (x - s.bounds.left) + s.bounds.top * (s.bounds.right - x)) / (s.bounds.right - s.bounds.left);
			    				}
		    				}
		    			}
		    			// The text is rotated by the segment's angle about the anchor so it runs
		    			// along the line.
		    			double angle = Math.atan((double)(s.bounds.bottom - s.bounds.top) / (s.bounds.right - s.bounds.left));
		    			
		    			// Subtracting the scaled scroll and adding the view origin turns the
		    			// scaled data point into screen pixels.
		    			x -= scrollStartTime * zoomX / zoomX2;
		    			x += visibleRect.left;		    			
		    			y -= scrollTopY * zoomY / zoomY2;
		    			y += visibleRect.top + offsetY;
		    			
		    			int padding = 20;
		    			
						// Saving the matrix lets restore undo the rotation before the next
						// segment.
						canvas.save(Canvas.MATRIX_SAVE_FLAG);
						canvas.rotate((float)Math.toDegrees(angle), x, y);
						
						String str = train.code;
						
						// With trainNames the label is code and name, then note plus ordinalString
						// when the note is non-empty, then via; with a null note it is code and
						// name only.
						if (trainNames) {
			    			if (train.note != null) {
			    				str = train.code + " " + train.name;
				    			if (!train.note.equals(""))
				    				str += train.note + ordinalString;
				    			str += " " + train.via;
			    			} else {
			    				str = train.code + " " + train.name;
			    			}
		    			}

						// The text starts 20 px along the rotated line and 4 px above it so it
						// does not cover the line.
						canvas.drawText(str, x + padding, y - 4, linePaint);
						canvas.restore();
						labelDrawn = true;
		    			
		    			// markLabelAnchors puts a red circle on each label anchor; markerPaint is set
		    			// up in drawGrid.
		    			if (markLabelAnchors) {
		    				canvas.drawCircle(x, y, 5, markerPaint);
		    			}
		    			
		    		}
		    		}
		   		}    			
        	}
        } catch (Exception e) {
        	// The exception is printed and only this train's drawing stops; drawGrid goes on with
        	// the next train.
        	e.printStackTrace();
		}
	}

	/**
	 * @brief OUTBOUND以外の方向の列車を描画する
	 * @param canvas 描画対象
	 * @param train 描画したいTrainインスタンス
	 */
    private void drawInboundRoute(StationTimeTable table, Timetable train, Canvas canvas, int offsetY, boolean isSelected) {
    	// Mirror of drawOutboundRoute for the other direction: each segment runs from its
    	// bottom-left to its top-right, and the label anchor is the bottom-left corner or the
    	// crossing with the visible bottom edge.
    	try {
    		TextCell style = table.lineStyles.get(train.typeIndex);
        	if (!style.hasFlags(1)) {
        		if (monoFlag)
        			linePaint.setColor(monoColor);
        		else
        			linePaint.setColor(table.getLineColor(train));

        		if (train.getDirection() == Direction.ERROR) return;
        		if (train.segments == null) {
        			train.update(table.stops);
        			if (train.segments == null) return;
        		}
    			
        		boolean labelDrawn = false;
        		boolean scrollSeamless;    		
                TimeSegment segment;
		   		for (int i = 0; i < train.segments.size(); i++) {
		   			segment = train.segments.get(i);
		   			
		    		if (segment.started) continue;
		    		
		    		//水平線の設定が無効なら閉じた区間は描かない
		    		if (segment.closed && !horizontalLines) continue;

		    		//表示範囲外の列車は描かない
		    		scrollSeamless = false;
	    			if (!Rect.intersects(segment.bounds, extendedTimeRect)) {
		    			//隣接する翌日の範囲もチェック
		    			if (seamless) {
		    				if (wrappedVisibleRect.right == 0) continue;
		    				if (!Rect.intersects(segment.bounds, extendedWrappedRect)) continue;
		    				scrollSeamless = true;
		    			} else {
		    				continue;
		    			}
	    			}

		   			int flags = style.style.flags;
		    		if ((flags & 0x80) == 0x80) {
			    		linePaint.setStrokeWidth(thickStrokeWidth);
		    		}
		    		
		    		switch (flags & 0x03) 
		    		{
		    		default:
		    			linePaint.setPathEffect(solidEffect);
		    			break;
		    		case 0:
		    			linePaint.setPathEffect(solidEffect);
		    			break;
		    		case 1:
		    			linePaint.setPathEffect(dashedEffect);
		    			break;
		    		case 2:
		    			linePaint.setPathEffect(dottedEffect);
		    			break;
		    		case 3:
		    			linePaint.setPathEffect(dashDotEffect);
		    			break;
		    		}
		    		
		    		if (isSelected) {
		    			//選択表示される時は線を太めにする
		    			linePaint.setStrokeWidth(gridStrokeWidth);
		    			selectedPaint.setStyle(Paint.Style.STROKE);
		    			selectedPaint.setColor(backgroundColor);
		    			selectedPaint.setStrokeWidth(7f);
		    		}
		    		
		    		if (seamless && scrollSeamless) {
		    			//当日表示範囲外にあった場合
	    				int dayShift = segment.bounds.left - scrollStartTime < 0 ? 86400 : 0;
	    				tmpPointStart.x = (segment.bounds.left - scrollStartTime + dayShift) * zoomX / zoomX2 + visibleRect.left;
	    				dayShift = segment.bounds.right - scrollStartTime < 0 ? 86400 : 0;
	    				tmpPointEnd.x = (segment.bounds.right - scrollStartTime + dayShift) * zoomX / zoomX2 + visibleRect.left;
	    			} else {
	    				tmpPointStart.x = (segment.bounds.left - scrollStartTime) * zoomX / zoomX2 + visibleRect.left;
	    				tmpPointEnd.x = (segment.bounds.right - scrollStartTime) * zoomX / zoomX2 + visibleRect.left;
    				}
		    		
		    		// Start and end y are swapped relative to outbound, so the line rises from
		    		// bottom to top.
		    		tmpPointEnd.y = (segment.bounds.top - scrollTopY) * zoomY / zoomY2 + visibleRect.top + offsetY;
		    		tmpPointStart.y = (segment.bounds.bottom - scrollTopY) * zoomY / zoomY2 + visibleRect.top + offsetY;
		    		
		    		if (isSelected)
			    		canvas.drawLine(tmpPointStart.x, tmpPointStart.y, tmpPointEnd.x, tmpPointEnd.y, selectedPaint);
		    		canvas.drawLine(tmpPointStart.x, tmpPointStart.y, tmpPointEnd.x, tmpPointEnd.y, linePaint);

		    		linePaint.setStrokeWidth(normalStrokeWidth);
		    		linePaint.setPathEffect(solidEffect);
		    		
		    		if (trainNumMode == 3 || (trainNumMode == 2 && train.stops[segment.startIndex].hasFlagBit256())) {
		    		if (trainNumMode == 2 || (trainNumMode == 3 && labelDrawn == false)) {
		    			int x, y;
		    			TimeSegment s = segment.copy();
		    			if (seamless && scrollSeamless) {
		    				s.bounds.left = (s.bounds.left + 86400) * zoomX / zoomX2;
		    				s.bounds.right = (s.bounds.right + 86400) * zoomX / zoomX2;
			    		} else {
	    					s.bounds.left = s.bounds.left * zoomX / zoomX2;
	    					s.bounds.right = s.bounds.right * zoomX / zoomX2;
			    		}
		    			s.bounds.top *= zoomY;
		    			s.bounds.top /= zoomY2;
		    			s.bounds.bottom *= zoomY;
		    			s.bounds.bottom /= zoomY2;
		    			
		    			// The start of an inbound segment is its bottom-left corner.
		    			if (trainNumMode == 2 || scaledVisibleRect.contains(s.bounds.left, s.bounds.bottom))
		    			{
		    				x = s.bounds.left;
	    					y = s.bounds.bottom;
		    			} else {	
		    				if (s.bounds.left == s.bounds.right || s.bounds.top == s.bounds.bottom) {
		    					x = s.bounds.left;
		    					y = s.bounds.bottom;
		    				} else {
		    					//表示範囲の下端（または左端）との交点にラベルを置く
		    					y = scaledVisibleRect.bottom;
			    				// Interpolates x where the line meets the visible bottom; bounds
			    				// 100..300 by 0..400 with bottom 300 give (100*300 + 300*100) /
			    				// 400 = 150.
			    				x = (s.bounds.left * (y - s.bounds.top) + s.bounds.right * (s.bounds.bottom - y)) / (s.bounds.bottom - s.bounds.top);
			    				// zoomX / zoomX2 is integer division, so at the default 10/100 it
			    				// adds nothing to the left-edge test.
			    				if (x <= scaledVisibleRect.left + (zoomX / zoomX2)) {
			    					x = scaledVisibleRect.left;
			    					// y on the line at the left edge, from the two corners.
			    					y = (s.bounds.bottom * (x - s.bounds.right) + s.bounds.top * (s.bounds.left - x)) / (s.bounds.left - s.bounds.right);
			    				}
		    				}
		    			}
		    			
		    			// bottom - top over left - right is negative, so the text tilts upward
		    			// with the line.
		    			double angle = Math.atan((double)(s.bounds.bottom - s.bounds.top) / (s.bounds.left - s.bounds.right));
		    			
		    			x -= scrollStartTime * zoomX / zoomX2;
		    			x += visibleRect.left;		    			
		    			y -= scrollTopY * zoomY / zoomY2;
		    			y += visibleRect.top + offsetY;
		    			
		    			int padding = 20;
		    			
						canvas.save(Canvas.MATRIX_SAVE_FLAG);
						canvas.rotate((float)Math.toDegrees(angle), x, y);
						
						String str = train.code;
						
						if (trainNames) {
			    			if (train.note != null) {
			    				str = train.code + " " + train.name;
				    			if (!train.note.equals(""))
				    				str += train.note + ordinalString;
				    			str += " " + train.via;
			    			} else {
			    				str = train.code + " " + train.name;
			    			}
		    			}
						
						canvas.drawText(str, x + padding, y - 4, linePaint);
						canvas.restore();
						labelDrawn = true;
		    			
		    			if (markLabelAnchors) {
		    				canvas.drawCircle(x, y, 5, markerPaint);
		    			}
		    			
		    		}
		    		}
		   		}    			
        	}
        } catch (Exception e) {
        	e.printStackTrace();
		}
	}
    
	/**
	 * グリッドと列車を描画
	 */
    private void drawGrid(Canvas canvas, StationTimeTable table) {
    	// Clips to the diagram area, fills the background, draws a horizontal line per stop and
    	// vertical time lines, then every outbound and inbound train, the selected train again on
    	// top, and the current-time line; the clip is always restored in finally.
    	canvas.save(Canvas.CLIP_SAVE_FLAG);
    	try {
    		canvas.clipRect(visibleRect);
    		
	    	int i, x, y, threshold, right, spacing;
	    	
	    	// One label row plus margin; every stop line and train is shifted down by this,
	    	// matching the stop labels.
	    	spacing = stationSize.height + margin;
	    	
            // markerPaint is set up here on each draw because both route drawers use it.
            markerPaint.setColor(Color.RED);
            markerPaint.setStyle(Paint.Style.STROKE);
            
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setColor(backgroundColor);
			canvas.drawRect(visibleRect, linePaint);
		        	
	    	TrainTimeData stop = null;	
	    	right = visibleRect.left + visibleRect.width();
	    	
	    	// 水平の線を描く
	    	for (i = 0; i < table.stops.size(); i++) {
	    		stop = table.stops.get(i);
	    		// position -1 marks a stop with no position on the diagram; it is skipped.
	    		if (stop.position == -1) continue;
	    		
	    		// A stop up to one row above the window is still drawn, so a line whose label sits
	    		// just above the top stays visible.
	    		if (scrollTopY - getZoomY2() * spacing / getZoomY() > stop.position ||
	    			stop.position > scrollBottomY)
	    		{
	    			continue;
	    		}
	    			    		
		    	// For position 1200, scrollTopY 1000 and zoom 30/100 this gives 60 px, before the
		    	// origin and spacing are added.
		    	y = (stop.position - scrollTopY) * zoomY / zoomY2;
		    	y += visibleRect.top + spacing;
	   			// Stops with any flag mask get the wider line, moved down a pixel.
	   			if (stop.hasAnyFlagMask()) {
	   				linePaint.setStrokeWidth(gridStrokeWidth);
		    		y++;
	   			}	   	
		    	linePaint.setColor(gridColor);
		    	canvas.drawLine(visibleRect.left, y, right, y, linePaint);
		    	
		    	linePaint.setStrokeWidth(normalStrokeWidth);
	    	}
	    	
	    	//縦線の下端
	    	if (i >= table.stops.size()) {
		    	threshold = (stop.position - scrollTopY) * zoomY / zoomY2;
		    	threshold += visibleRect.top + spacing;
	    	} else {
		    	threshold = visibleRect.top + visibleRect.height() + spacing;
	    	}
		    		
	    	// 垂直の線を描く
	    	for (i = 0; i <= visibleRect.width() * getZoomX2() / getZoomX() + 86400; i += 60) {
	    		if (scrollStartTime <= i && i <= scrollEndTime) {
	    	    	x = (i - scrollStartTime) * zoomX / zoomX2;
	    	    	x += visibleRect.left;
	    	    		    	    
	    	    	// Hours get the widest line, ten-minute marks gridStrokeWidth (or the hour
	    	    	// width at half hours with thickLines), other minutes a hairline.
	    	    	if (i % 3600 == 0) {
	    	    		//1時間ごとの線は太く
			    		linePaint.setColor(gridColor);
		    			linePaint.setStrokeWidth(hourStrokeWidth);
			    		canvas.drawLine(x, visibleRect.top, x, threshold, linePaint);
			    		linePaint.setStrokeWidth(normalStrokeWidth);
	    			} else if (i % 600 == 0) {
			    		linePaint.setColor(gridColor);	    				
	    				
	    				if (thickLines && i % 1800 == 0) {
	    					//30分ごとの線は太く
	   		    			linePaint.setStrokeWidth(hourStrokeWidth);
	    				} else {
		    				linePaint.setStrokeWidth(gridStrokeWidth);
	    				}
	    				
	    		    	canvas.drawLine(x, visibleRect.top, x, threshold, linePaint);
			    		linePaint.setStrokeWidth(normalStrokeWidth);
	    			} else if (i % 60 == 0 && (i / 60) % timeInterval == 0) {
			    		linePaint.setColor(gridColor);
			    		canvas.drawLine(x, visibleRect.top, x, threshold, linePaint);
		    	    }		    	    			    		
	    		}
	    	}

	    	// extendedTimeRect is rebuilt here and read by the route drawing below, so it must be set
	    	// before any train is drawn.
	    	extendedTimeRect.left = visibleTimeRect.left;
	    	extendedTimeRect.right = visibleTimeRect.right;
	    	extendedTimeRect.top = visibleTimeRect.top;
	    	extendedTimeRect.bottom = visibleTimeRect.bottom;
	    	
	    	// One row in data units: a spacing of 20 px at zoom 30/100 gives 20 * 100 / 30 = 66,
	    	// and the top never goes below 0.
	    	extendedTimeRect.top -= getZoomY2() * spacing / getZoomY();
	    	if (extendedTimeRect.top < 0) extendedTimeRect.top = 0;
	    	
	   		if (seamless) {
		   		extendedWrappedRect.left = wrappedVisibleRect.left;
		   		extendedWrappedRect.right = wrappedVisibleRect.right;
		   		extendedWrappedRect.top = wrappedVisibleRect.top;
		   		extendedWrappedRect.bottom = wrappedVisibleRect.bottom;
		   		extendedWrappedRect.top -= getZoomY2() * spacing / getZoomY();
		   		if (extendedWrappedRect.top < 0) 
		   			extendedWrappedRect.top = 0;
	   		}
	    	
	    	// Outbound trains are skipped when the table hides them, and inbound ones when it
	    	// hides those.
	    	if (!table.isOutboundHidden()) {
	    		Timetable route;
		    	for (i = 0; i < table.selectedOutbound.size(); i++) { 
		    		route = table.selectedOutbound.get(i);
		    		drawOutboundRoute(table, route, canvas, spacing, false);
		    	}
	    	}
	    	
	    	if (!table.isInboundHidden())
	    	{
	    		Timetable route;
		    	for (i = 0; i < table.selectedInbound.size(); i++) { 
		    		route = table.selectedInbound.get(i);
		    		drawInboundRoute(table, route, canvas, spacing, false);
		    	}
	    	}
	    	
	    	// The selected train is drawn last so its halo and wider line lie over the other
	    	// trains, even though it was drawn once already.
	    	if (selectedRoute != null)
	    	{
	    		Direction direction = selectedRoute.getDirection();
	    		if (direction == Direction.OUTBOUND)
	    		{
		    		if (!table.isOutboundHidden()) {
		    			drawOutboundRoute(table, selectedRoute, canvas, spacing, true);		    			
		    		}		    		
	    		} else {
		    		if (!table.isInboundHidden()) {
		    			drawInboundRoute(table, selectedRoute, canvas, spacing, true);
		    		}
	    		}
	    	}	

	    	//時刻線を描く
	    	if (autoUpdate) {
	    		if (!flinging) {
	    			labelRect.top = visibleRect.top;
	    			labelRect.bottom = visibleRect.bottom;
	    			labelRect.left = visibleRect.left + visibleRect.width() / 2;
	    			labelRect.right = labelRect.left;
					linePaint.setColor(currentTimeColor);
			    	linePaint.setStrokeWidth(gridStrokeWidth);
					canvas.drawLine(labelRect.left, labelRect.top, labelRect.right, labelRect.bottom, linePaint);
					linePaint.setStrokeWidth(normalStrokeWidth);
	    		}
	    	} else {	    	
		    	if (showCurrentTime) {
		    		// Clock as seconds since midnight. nextDayClockTime is the same moment on the
		    		// following day's part of the axis.
		    		int clockTime = this.clockTime.hour * 3600 + this.clockTime.minute * 60 + this.clockTime.second;
		    		int nextDayClockTime = clockTime + 86400;
			    	
		    		// The clock is drawn if either it or the same moment on the next day's part of
		    		// the axis falls inside the window.
		    		if (scrollStartTime <= clockTime && clockTime <= scrollEndTime ||
		    			scrollStartTime <= nextDayClockTime && nextDayClockTime <= scrollEndTime) { 			
		    			// Only the next-day value is in the window when the same-day one lies before it.
		    			if (clockTime < scrollStartTime) clockTime = nextDayClockTime;
			    		labelRect.top = visibleRect.top;
			    		labelRect.bottom = visibleRect.bottom;
			    		// timeAxisRect.left equals visibleRect.left after layoutAreas, so this
			    		// line matches the tick in the time axis.
			    		labelRect.left = (clockTime - scrollStartTime) * zoomX / zoomX2 + timeAxisRect.left;
						labelRect.right = labelRect.left;
	
						linePaint.setColor(currentTimeColor);
				    	linePaint.setStrokeWidth(gridStrokeWidth);
						canvas.drawLine(labelRect.left, labelRect.top, labelRect.right, labelRect.bottom, linePaint);
						linePaint.setStrokeWidth(normalStrokeWidth);
		    		}	
		    	}
	    	}
	    	
		} catch (Exception e) {
        	e.printStackTrace();
		} finally {
			canvas.restore();
		}
	}
    
    private void setPlayingState(boolean autoUpdate) {
    	// Finds the play toggle and current-time button in the Activity's tab_control group; the
    	// context must be an Activity, and any failure is printed and ignored.
    	try {
			ViewGroup viewGroup = 
				(ViewGroup)((Activity)getContext()).findViewById(R.id.tab_control); 
			
	    	ToggleButton playButton = (ToggleButton)viewGroup.findViewById(R.id.play_button);
	    	ImageButton currentTimeButton = (ImageButton)viewGroup.findViewById(R.id.current_time_button);
	    	
	    	// While playing, the toggle is checked and the current-time button hidden; otherwise
	    	// the button shows again.
	    	if(autoUpdate) {
	    		playButton.setChecked(true);
	    		currentTimeButton.setVisibility(View.INVISIBLE);
	    	} else {
	    		playButton.setChecked(false);
	    		currentTimeButton.setVisibility(View.VISIBLE);
	    	}
	    	
	    	invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 駅一覧を描画する
     */
    private void drawStopList(Canvas canvas, StationTimeTable table) {
    	// Clips to the stop column, draws each visible stop's labels with a line under them, then
    	// the column's right border; with wideView the labels lie over the diagram with no
    	// background.
    	canvas.save(Canvas.CLIP_SAVE_FLAG);
    	try {
    		canvas.clipRect(stopListRect);
    		
	    	TrainTimeData stop = null;	    	/* 最後に取得した駅 */
	    	
	    	int threshold, i, spacing;
	    	
	    	spacing = stationSize.height + margin;
		    
	        linePaint.setStyle(Paint.Style.FILL);
	        linePaint.setColor(backgroundColor);
			if (!wideView) canvas.drawRect(stopListRect, linePaint);
			linePaint.setStyle(Paint.Style.STROKE);
			
	    	for (i = 0; i < table.stops.size(); i++) {
	    		stop = table.stops.get(i);
	    		if (stop.position == -1) continue;
	    		// The same culling as in drawGrid, so labels line up with the diagram's stop
	    		// lines.
	    		if (scrollTopY - getZoomY2() * spacing / getZoomY() > stop.position ||
	    			stop.position > scrollBottomY)
	    		{
	    			continue;
	    		}
	    		
	    		stationRect.left = stopListRect.left;
	    		// Puts the label's bottom on the stop's line: scaled position, plus origin and
	    		// spacing, minus one label height.
	    		stationRect.top = 
	    			(stop.position - scrollTopY) * zoomY / zoomY2 +
					stopListRect.top + spacing - stationSize.height;
				
	    		// The name fills its own cell, and the rectangle then moves right by that width
	    		// for the station name.
	    		if (showStationNames) {
		    		stationRect.right = stationRect.left + nameSize.width;
		    		stationRect.bottom = stationRect.top + nameSize.height;
		    		textRenderer.drawAligned(stop.name, stationRect, HorizontalAlignment.JUSTIFY, VerticalAlignment.CENTER);
		    		stationRect.left += nameSize.width;
	    			stationRect.right += nameSize.width;
	    		}
    			stationRect.right = stationRect.left + stationSize.width;
	    		stationRect.bottom = stationRect.top + stationSize.height;
	    		textRenderer.drawAligned(stop.stationName, stationRect, HorizontalAlignment.JUSTIFY, VerticalAlignment.CENTER);
	    		
	   			if (stop.hasAnyFlagMask()) {
		    		linePaint.setStrokeWidth(gridStrokeWidth);
		    		stationRect.bottom++;
	   			}
	   			
		    	linePaint.setColor(gridColor);
	    		// stopListRect.top equals visibleRect.top, so this line lies at the same y as the
	    		// stop's line in drawGrid.
	    		canvas.drawLine(0f, stationRect.bottom, stopListRect.right, stationRect.bottom, linePaint);

	    		linePaint.setStrokeWidth(normalStrokeWidth);
			}
		    
	    	//区切り線の下端
	    	if (i >= table.stops.size()) {
		    	threshold = (stop.position - scrollTopY) * zoomY / zoomY2;
		    	threshold += visibleRect.top + spacing;
	    	} else {
		    	threshold = visibleRect.top + visibleRect.height() + spacing;    
	    	}
		    		
			linePaint.setColor(axisColor);
			// The right border is only drawn when the column has its own background.
			if (!wideView) canvas.drawLine(stopListRect.right, stopListRect.top, stopListRect.right, threshold, linePaint);	    	
		} catch (Exception e) {
        	e.printStackTrace();
		} finally {
			canvas.restore();
		}
    }
    
    /**
     * 時間軸を描く
     */
    private void drawTimeScale(Canvas canvas, StationTimeTable table) {
    	
    	// Clips to the axis strip, picks the ten-minute label spacing, fills the background, then
    	// draws ticks and labels for each minute in view, a bottom line, and the current-time
    	// badge; the clip is always restored.
    	canvas.save(Canvas.CLIP_SAVE_FLAG);
    	try { 
	    	canvas.clipRect(timeAxisRect);
	    	int x, time, i;
	    	String label;
	    	
	    	int mode;
	    	// 10分ごとのラベルを表示する間隔 10:10分, 20:20分, 30:30分, 0:表示しない
	    	// 設定値が1のときは表示幅から決める
	    	if (this.timeDivisions == 1) {
	    		// Visible width in seconds; 600 px at zoom 10/100 is 6000 s, above 3600 and at
	    		// most 7200, so labels every 30 minutes.
	    		int scaledWidth = timeAxisRect.width() * zoomX2 / zoomX;
	    		if (scaledWidth <= 3600 / 2) {
	    			mode = 10;
	    		} else if (scaledWidth <= 3600) {
	    			mode = 20;
	    		} else if (scaledWidth <= 3600 * 2) {
	    			mode = 30;
	    		} else {
	    			mode = 0;
	    		}
	    	} else {
	    		mode = this.timeDivisions;
	    	}
	    	
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setColor(backgroundColor);
			canvas.drawRect(timeAxisRect, linePaint);
			
			timeLabelSize.width = 0;
			timeLabelSize.height = 0;
			// Label height is |ascent| + descent of the paint's current font.
			Paint.FontMetrics fm = linePaint.getFontMetrics();
			timeLabelSize.height = (int)(Math.abs(fm.ascent) + fm.descent);
	    			
	    	for (i = 0; i <= visibleRect.width() * getZoomX2() / getZoomX() + 86400; i += 60) {
	    		if (scrollStartTime <= i && i <= scrollEndTime) {
		        	x = (i - scrollStartTime) * zoomX / zoomX2 + timeAxisRect.left;
		        	// 翌日分は24時間を引いた時刻で表示する
		        	time = i >= 86400 ? i - 86400 : i;
	    	    	if (time % 3600 == 0) {
	    	    		//1時間ごとの目盛りと時刻
			    	    label = String.format("%d", time / 3600);
		 				timeLabelSize.width = (int)linePaint.measureText(label);
	    	    		labelRect.left = x - timeLabelSize.width / 2;
	    	    		labelRect.top = timeAxisRect.top;
		    	    	labelRect.right = x - timeLabelSize.width / 2 + timeLabelSize.width;
	    	    		labelRect.bottom = timeAxisRect.top + timeLabelSize.height;
						linePaint.setColor(axisColor);
						linePaint.setStrokeWidth(hourStrokeWidth);							
						// Hour and ten-minute ticks run from the middle to the bottom of the
						// strip; minute ticks start three quarters down.
						canvas.drawLine(x, timeAxisRect.top + timeAxisRect.height() / 2, x, timeAxisRect.top + timeAxisRect.height(), linePaint);						
						linePaint.setStrokeWidth(normalStrokeWidth);
			    	    linePaint.setColor(textColor);
			    	    // The baseline is textAscent, measured in measureContent, so labels sit at the
			    	    // top of the axis.
			    	    canvas.drawText(label, labelRect.left, textAscent, linePaint);
	    	    	} else if (time % 600 == 0) {
	    	    		//10分ごとの目盛りと時刻
	    	    		label = String.format("%d:%02d", time / 60 / 60, time / 60 % 60);
		 				timeLabelSize.width = (int)linePaint.measureText(label);
	    	    		labelRect.left = x - timeLabelSize.width / 2;
	    	    		labelRect.top = timeAxisRect.top;
		    	    	labelRect.right = timeLabelSize.width + x - timeLabelSize.width / 2 + timeLabelSize.width;
	    	    		labelRect.bottom = timeAxisRect.top + timeLabelSize.height;
						linePaint.setColor(axisColor);
						canvas.drawLine(x, timeAxisRect.top + timeAxisRect.height() / 2, x, timeAxisRect.top + timeAxisRect.height(), linePaint);
	    				linePaint.setColor(textColor);
    	    			// Mode 10 labels every ten minutes, 20 only multiples of 1200 s, 30 only
    	    			// multiples of 1800 s, and mode 0 none; 1:20 (4800 s) shows in mode 20.
    	    			if (mode == 10 ||
    	    				(mode == 20 && time % 1200 == 0) ||
    	    				(mode == 30 && time % 1800 == 0))	   	    				
    	    			{
    	    				canvas.drawText(label, labelRect.left, textAscent, linePaint);
    	    			}
	    	    	} else if (time % 60 == 0) {
	    	    		//1分ごとの短い目盛り
    					linePaint.setColor(axisColor);
    					canvas.drawLine(x, timeAxisRect.top + timeAxisRect.height() / 2 + timeAxisRect.height() / 4, x, timeAxisRect.top + timeAxisRect.height(), linePaint);
	    	    	}
	    		}
	    	}
	    		    	
	    	//下の線を上書き
			linePaint.setColor(axisColor);
			canvas.drawLine(
				timeAxisRect.left, timeAxisRect.top + timeAxisRect.height() - 1, 
				timeAxisRect.left + timeAxisRect.width(), timeAxisRect.top + timeAxisRect.height() - 1, 
				linePaint);
			
			// The badge is the label width times 1.2, rounded; a 60-px label gives (72 + 0.5) / 2
			// = 36 per side, 72 px across.
			if (autoUpdate) {
				if (!flinging) {
					label = String.format("%02d:%02d:%02d", clockTime.hour, clockTime.minute, clockTime.second);
					// ラベルの横幅の半分
					int labelWidth = (int)((linePaint.measureText(label) * 1.2 + 0.5) / 2);
					labelRect.top = timeAxisRect.top + timeAxisRect.height() * 3 / 4;
					labelRect.bottom = timeAxisRect.bottom;
					labelRect.left = timeAxisRect.left + timeAxisRect.width() / 2;
					labelRect.right = labelRect.left;
			    	linePaint.setColor(currentTimeColor);
					linePaint.setStrokeWidth(gridStrokeWidth);
					canvas.drawLine(labelRect.left, labelRect.top, labelRect.right, labelRect.bottom, linePaint);
					linePaint.setStrokeWidth(normalStrokeWidth);
					// The tick fills the lower quarter and the filled badge the upper three
					// quarters, with the time centered by textRenderer in the text color.
					labelRect.top = timeAxisRect.top;
					labelRect.bottom = labelRect.top + timeAxisRect.height() * 3 / 4;
					labelRect.right = labelRect.left + labelWidth;
					labelRect.left -= labelWidth;
					linePaint.setStyle(Paint.Style.FILL);
					linePaint.setColor(currentTimeColor);
					canvas.drawRect(labelRect, linePaint);
					textRenderer.drawAligned(label, labelRect, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
				}
			} else {	    		
				if (showCurrentTime) {
			    	// Seconds since midnight, chosen the same way as in drawGrid so badge and line
			    	// meet.
			    	int clockTime = this.clockTime.hour * 3600 + this.clockTime.minute * 60 + this.clockTime.second;
			    	int nextDayClockTime = clockTime + 86400;
			    	
			    	if (scrollStartTime <= clockTime && clockTime <= scrollEndTime ||
			    		scrollStartTime <= nextDayClockTime && nextDayClockTime <= scrollEndTime) {
			    		if (clockTime < scrollStartTime) clockTime = nextDayClockTime;
			    		x = (clockTime - scrollStartTime) * zoomX / zoomX2 + timeAxisRect.left;
				    	label = String.format("%02d:%02d:%02d", this.clockTime.hour, this.clockTime.minute, this.clockTime.second);
				    	int labelWidth = (int)((linePaint.measureText(label) * 1.2 + 0.5) / 2);
						labelRect.top = timeAxisRect.top + timeAxisRect.height() * 3 / 4;
						labelRect.bottom = timeAxisRect.bottom;
						labelRect.left = x;
						labelRect.right = labelRect.left;
	
						linePaint.setColor(currentTimeColor);
				    	linePaint.setStrokeWidth(gridStrokeWidth);
						canvas.drawLine(labelRect.left, labelRect.top, labelRect.right, labelRect.bottom, linePaint);
						linePaint.setStrokeWidth(normalStrokeWidth);
						labelRect.top = timeAxisRect.top;
						labelRect.bottom = labelRect.top + timeAxisRect.height() * 3 / 4;
						labelRect.right = labelRect.left + labelWidth;
						labelRect.left -= labelWidth;
						linePaint.setStyle(Paint.Style.FILL);
						linePaint.setColor(currentTimeColor);
						canvas.drawRect(labelRect, linePaint);
						textRenderer.drawAligned(label, labelRect, HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
			    	}		
				}
			}
	    } catch (Exception e) {
        	e.printStackTrace();
	    }
	    finally
	    {
		    canvas.restore();
	    }
	}   
    
    /* 時刻単位でグリッドを移動
     * @param positionInSeconds 移動後の位置（秒単位）
     */
    private void scrollToTime(int positionInSeconds) {
    	// Seconds become scroll pixels: 3600 s at zoom 10/100 is 360 px; clampScroll then wraps or
    	// limits the value.
    	this.scrollX = getZoomX() * positionInSeconds / getZoomX2();
        clampScroll();
    	invalidate();
    }
    
    @Override
    public void refresh() {    	
		// A stored font size preference overrides getTextSize; pending scroll requests are dropped
		// before the base refresh.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int size = getTextSize();
		if (prefs.contains("diagram_fontsize")) {
			String s = prefs.getString("diagram_fontsize", null);
    		if (s != null) size = Integer.parseInt(s);
		}
		
		this.fontSize = dpToPx(size);
		pendingScrollX = -1;
		pendingScrollY = -1;
		super.refresh();
    }
    
    @Override
    public void setScrollPosition(int x) {
		this.scrollX = x;
		clampScroll();    
    }
    
	/** データ座標で指定された位置にスクロールする */
	public void scrollToPosition(int x, int y) {
		// Converts data units to pixels and puts that point at the top-left of the diagram, not
		// its center.
		int _x = getZoomX() * x / getZoomX2();
		int _y = getZoomY() * y / getZoomY2();
		setScrollOffset(_x, _y);
	}

	@Override
	public void setTimeTable(StationTimeTable table) {
		super.setTimeTable(table);
		// A null table only clears the base state; nothing is restored.
		if (table == null) return;
		
    	ViewSettings settings = null;
		try {
			// Stations 4 and 7 restore scroll and zoom from the table's settings; others scroll x
			// to the table's slot count scaled to pixels.
			if (table.stationId == 4 || table.stationId == 7) {
				settings = table.getSettings();
				applySettings(settings);								
			} else {				
				this.scrollX = table.getTotalSlots() * getZoomX() / getZoomX2();														
			}		
		} catch (Exception e) {
			e.printStackTrace();    			
		}
	}
    
	/**
	 * 表示位置と拡大率を設定値から復元する
	 */
	@Override
	public boolean applySettings(ViewSettings settings) {
		// Values are copied straight in, without the clamping of setZoomX and setZoomY.
		scrollX = settings.hSpacing;
		scrollY = settings.vSpacing;
		zoomX = settings.hMulX;
		zoomX2 = settings.hMulX2;
		zoomY = settings.hMulY;
		zoomY2 = settings.hMulY2;
		return true;
	}
	
	@Override
	public void loadState(StationTimeTable table, SharedPreferences prefs, boolean orientationChanged) {
		// Layout is rebuilt only when wide view or font size changed: layoutAreas for the
		// rectangles, measureContent for the text metrics.
		boolean oldWideView = this.wideView;
		float oldFontSize = this.fontSize;
		// loadPreferences may change wideView and fontSize, so their old values are kept first for
		// the comparison.
		loadPreferences(prefs);
		if (oldWideView != this.wideView) layoutAreas(table);
		if (oldFontSize != this.fontSize) measureContent(table);
		
		// getBackgroundColor() goes into applyBackgroundColor, which uses its argument as the
		// background color.
		applyBackgroundColor(((MainActivity)context).getBackgroundColor());
		invalidate();
	}
	
	@Override
	public void setSelectedTrain(Timetable train, int stopIndex) {
		// Selects the train and scrolls to a segment near the given stop; segments are built on
		// demand as in drawing.
		try {			
			StationTimeTable table = getTimeTable();
			
			if (train != null) {
				flinging = false;
				TimeSegment segment = null;
		    	selectRoute(train);
				if (train.segments == null) {
					train.update(table.stops);
					if (train.segments == null) return;
				}				
				// Outbound looks for the first unstarted segment ending at or below the stop's
				// position, inbound for the first ending at or above it.
				int timeToFind = table.stops.get(stopIndex).position;
				if (train.getDirection() == Direction.OUTBOUND) {
					int i = 0;
					while (i < train.segments.size()) {
						segment = train.segments.get(i);
						if (segment.started == false && timeToFind <= segment.bounds.bottom) {
							break;
						}
						
						i++;
					}
				} else {
					// Negative positions, such as -1 for an unplaced stop, are treated as 0.
					if (timeToFind < 0) timeToFind = 0;
					int i = 0;
					while (i < train.segments.size()) {
						segment = train.segments.get(i);
						if (segment.started == false && timeToFind >=  segment.bounds.bottom) {
							break;
						}
						
						i++;
					}
				}
				 
				// If no segment matches, segment holds the last one examined, so the view scrolls
				// there.
				if (segment != null) {
					scrollToPosition(segment.bounds.left, segment.bounds.top);
				}
				invalidate();				
			}
    	} catch (Exception e) {
        	e.printStackTrace();
		}
	}
	
	@Override
	public boolean saveState(SharedPreferences.Editor editor) {
		/* 画面の位置や拡大率などを保存 */
		editor.putInt("dhValue", scrollX);
		editor.putInt("dvValue", scrollY);
		editor.putInt("dmulX", zoomX);
		editor.putInt("dmulX2", zoomX2);
		editor.putInt("dmulY", zoomY);
		editor.putInt("dmulY2", zoomY2);
		return true;
	}
	
	/**
	 * 列車の最初の区間へスクロールして選択する
	 */
	@Override
	public boolean showTrain(Timetable train) {
		// Only the first segment is checked; if it is started the train is neither shown nor
		// selected and false is returned.
		TimeSegment segment = train.segments.get(0);
		boolean result;
		if (segment.started) {
			result = false;
		} else {
			scrollToPosition(segment.bounds.left, segment.bounds.top);
			selectRoute(train);
			result = true;
		}
		return result;
	}
	
	/**
	 * 列車番号が一致する列車へスクロールして選択する
	 */
	@Override
	public boolean searchAndShow(String code) {
		StationTimeTable table = getTimeTable();
		try {
			// Outbound trains are searched before inbound and the first match shown; a match with
			// a started first segment is passed over and the search goes on.
			for (int i = 0; i < table.selectedOutbound.size(); i++) {
				Timetable train = table.selectedOutbound.get(i);
				if (train.code.contentEquals(code) && train.segments != null) {
					TimeSegment segment = train.segments.get(0);
					if (!segment.started) {
						scrollToPosition(segment.bounds.left, segment.bounds.top);
						selectRoute(train);
						return true;
					}
				}
			}
			for (int i = 0; i < table.selectedInbound.size(); i++) {
				Timetable train = table.selectedInbound.get(i);
				if (train.code.contentEquals(code) && train.segments != null) {
					TimeSegment segment = train.segments.get(0);
					if (!segment.started) {
						scrollToPosition(segment.bounds.left, segment.bounds.top);
						selectRoute(train);
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void applyBackgroundColor(int color) {
		int invColor;
		
		// setBackgroundColor runs only when the color changes; the inversion below runs every
		// time.
		if (backgroundColor != color) {
			backgroundColor = color;
	    	setBackgroundColor(backgroundColor);			
		}
		
		invColor = AppUtils.invertColor(color);
		
		// Colors equal to the new background are inverted so they stay visible; grid and
		// current-time colors are left alone.
		if (textColor == color) textColor = invColor;
		if (monoColor == color) monoColor = invColor;
		if (axisColor == color) axisColor = invColor;
	}
    
	@Override
	public void onTrainSelectionCleared() {
		selectedRoute = null;
	}
	
	@Override
	public void jumpToTime(int time) {
		scrollToTime(time);
	}
	
	@Override
	public boolean onGestureBegin(TwoFingerGestureDetector detector)
    {		
    	// Hides the quick menu on the UI thread as soon as a two-finger gesture begins.
    	Activity activity = (Activity)getContext();
		activity.runOnUiThread(new DiagramQuickMenuGestureHider(this));

		invalidate();
		return true;
    }
    
	/**
	 * 現在の表示位置と拡大率を設定値に保存する
	 */
	@Override
	public boolean saveSettings(ViewSettings settings) {
    	// Stores the same six values that applySettings reads back.
    	settings.hSpacing = scrollX;
    	settings.vSpacing = scrollY;    	
		settings.hMulX = zoomX;
		settings.hMulX2 = zoomX2;
		settings.hMulY = zoomY;
		settings.hMulY2 = zoomY2;
		    	
    	return true;
    }
    
	@Override
    public boolean onGestureUpdate(TwoFingerGestureDetector detector)
    {
    	// Zooms around the gesture's focus: the data point under the fingers is found with the old
    	// zoom, the zoom is changed, and the scroll is set so that point stays under the fingers.
    	StationTimeTable table = getTimeTable();
    	int x, y, focusOffsetX, focusOffsetY;
    	int _x, _y;
    	float fx, fy;    	
    	
    	// ジェスチャーの中心座標
    	x = (int)detector.getFocusX();
    	y = (int)detector.getFocusY();

    	// A focus outside the diagram area is ignored but still reported as handled.
    	if (!visibleRect.contains(x, y)) return true;
    	
    	// スクロール座標に変換
    	focusOffsetX = x - visibleRect.left;
    	focusOffsetY = y - visibleRect.top;
    	x = focusOffsetX + this.scrollX;
    	y = focusOffsetY + scrollY;
    	
    	// 実データの座標に変換
    	x = x * getZoomX2() / getZoomX();
    	y = y * getZoomY2() / getZoomY();    	
    	
    	float stretchX = Math.abs(detector.getStretchX());
    	float stretchY = Math.abs(detector.getStretchY());    	
    	
    	// A stretch more than three times larger on one axis zooms only that axis; otherwise both
    	// axes change.
    	if (stretchY > stretchX * 3) {
    		/* 縦方向のみの変化量 */
        	fy = (float)zoomY * (detector.getStretchY() / detector.getSpanY());
        	zoomY = (int)fy;
        	
        	setZoomY(zoomY);        	
    	} else if (stretchX > stretchY * 3) {
    		/* 横方向のみの変化量 */
        	fx = (float)zoomX * (detector.getStretchX() / detector.getSpanX());
        	zoomX = (int)fx;

        	setZoomX(zoomX);
    	} else {
    		/* 縦横両方を拡大縮小 */
        	fy = (float)zoomY * (detector.getStretchY() / detector.getSpanY());
        	zoomY = (int)fy;
        	
        	setZoomY(zoomY);

        	fx = (float)zoomX * (detector.getStretchX() / detector.getSpanX());
        	zoomX = (int)fx;

        	setZoomX(zoomX);
    	}    	
    	
    	//倍率によってScrollRangeが変化するのでxy両方を処理した後再計算する
    	layoutAreas(table);
    	
    	/* 画面の座標系に変換 */
    	_x = getZoomX() * x / getZoomX2();
    	_y = getZoomY() * y / getZoomY2();

    	/* スクロール座標系に変換 */
    	_x -= focusOffsetX;
    	_y -= focusOffsetY;
    	
    	setScrollOffset(_x, _y);    	
    	
    	invalidate();
    	
    	return true;
    }
    
	@Override
    public void onGestureEnd(TwoFingerGestureDetector detector)
    {
        invalidate();
    }
    
    /**
     * フォントサイズから駅名・ラベルの大きさを計算する
     */
    @Override
    protected void measureContent(StationTimeTable table) {
    	// A null table leaves all sizes unchanged.
    	if (table == null) return;
    	
    	// linePaint gets the font size first because both label sizes and textAscent come from its
    	// metrics.
    	linePaint.setTextSize(fontSize);
    	labelSize.width = 0;
    	labelSize.height = 0;
    	Paint.FontMetrics fm = linePaint.getFontMetrics();
    	labelSize.height = (int)(Math.abs(fm.ascent) + fm.descent);
    	textAscent = (int)Math.abs(fm.ascent);
    	for (TrainTimeData stop : table.stops) {
    		int w = (int)linePaint.measureText(stop.stationName);
    		if (w > labelSize.width) labelSize.width = w;
    	}
    	stationSize.width = labelSize.width;
    	stationSize.height = labelSize.height;
    	
    	nameSize.width = 0;
    	nameSize.height = 0;
    	nameSize.height = (int)(fm.descent + Math.abs(fm.ascent));
    	for (TrainTimeData stop : table.stops) {
    		if (stop.name != null) {
    			int w = (int)linePaint.measureText(stop.name);
    			if (w > nameSize.width) nameSize.width = w;
    		}
    	}
    	// With names shown the stop column widens by the widest name.
    	if (showStationNames) {
    		stationSize.width += nameSize.width;
    	}
    }
    
    /**
     * 列車を選択状態にしてリスナーに通知する
     */
    public void selectRoute(Timetable train) {
    	// Sets the selection and tells the listener; a null train is passed on as well, and
    	// failures are printed.
    	try {
    		this.selectedRoute = train;
    		trainListener.showTrainInfo(this, train);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean isInteractive() {
    	return true;
    }

    /* 現在の高さに合わせて縦方向の拡大率を調整する */
    public void fitToHeight(StationTimeTable table) {
    	// Runs only when the view is taller than the scroll range; it sets zoomY directly, without
    	// setZoomY's clamp, so the whole duration fills the height less one row.
    	int height = visibleRect.height();
    	int rangeHeight = scrollRange.height;
    	if (height != 0 && rangeHeight != 0 && height > rangeHeight) {
    		// With height 800, a row of 18 + 2 + 1 and totalDuration 2000: (800 - 21) * 100 / 2000
    		// = 38.
    		zoomY = (height - (stationSize.height + margin + 1)) * getZoomY2() / table.totalDuration;
    		layoutAreas(table);
    	}
    }

    @Override
    protected void layoutAreas(StationTimeTable table) {
    	// Recomputes scroll range and all regions from the label size and view size, then applies
    	// a pending centered scroll.
    	int w = stationSize.width;
    	int h = stationSize.height;
    	
    	//横スクロールの最大値
    	scrollRange.width = 86401 * getZoomX() / getZoomX2();    	
    	
    	//縦スクロールの最大値（マージンも含む）
        scrollRange.height = (1 + stationSize.height + margin) * 1 + table.totalDuration * getZoomY() / getZoomY2();

        /* X軸部 */
    	headerRect.left = margin;
        headerRect.top = margin;
        headerRect.right = headerRect.left + w + margin;
        headerRect.bottom = headerRect.top + h * 2;
        
        /* Y軸部 */
        stopListRect.left = headerRect.left;
        stopListRect.top = headerRect.top + headerRect.height();
        stopListRect.right = stopListRect.left + w + margin;
        stopListRect.bottom = viewSize.height;
        
        // Without wideView the axis and diagram start right of the stop column; with it both start
        // at the header's left edge.
        timeAxisRect.left = headerRect.left + (wideView ? 0 : headerRect.width());
        timeAxisRect.top = margin;
        timeAxisRect.right = viewSize.width;
        timeAxisRect.bottom = timeAxisRect.top + headerRect.height();
        
        /* 図部 */
        visibleRect.left = headerRect.left + (!wideView ? headerRect.width() : 0);
        visibleRect.top = headerRect.top + headerRect.height();
        visibleRect.right = viewSize.width;
        visibleRect.bottom = viewSize.height;
        
        scrollToCenter(pendingScrollX, pendingScrollY);
    }
    
    /**
     * @brief スクロール量を設定する
     * @param scrollX 横方向のスクロール量
     * @param scrollY 縦方向のスクロール量
     */
    public void setScrollOffset(int scrollX, int scrollY) {
        // Stores both offsets and lets clampScroll wrap or limit them.
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        clampScroll();    
    }
    
    /* 指定位置が画面の中央に来るようにスクロールする */
    public void scrollToCenter(int x, int y) {
    	// -1 in either coordinate means nothing to do. Without a laid-out width, the request is
    	// kept for layoutAreas.
    	if (x == -1 || y == -1) return;
    	if (visibleRect.width() == 0) 
    	{
    		pendingScrollX = x;
    		pendingScrollY = y;
    	}
    	else
    	{
    		// Shifting by half the view size puts (x, y) at the center; the pending request is
    		// then cleared.
    		setScrollOffset(x - (visibleRect.width() / 2), y - (visibleRect.height() / 2));
    		pendingScrollX = -1;
    		pendingScrollY = -1;
    	}
    }
    
    /**
     * 横方向の倍率を設定する
     * @param zoom 倍率
     */
    public void setZoomX(int zoom)
    {    	
    	zoomX = zoom;

    	// Values above 100 or below 2 are pulled into range.
    	if (zoomX > maxZoomX) zoomX = maxZoomX;
    	if (zoomX < minZoomX) zoomX = minZoomX;
    }
    
    /**
     * 横方向の倍率を取得する
     * @return 倍率
     */
    public int getZoomX()
    {
    	return zoomX;
    }
    
    public void setZoomY(int zoom)
    {    	
    	zoomY = zoom;
    	
    	if (zoomY < minZoomY) zoomY = minZoomY;
    	if (zoomY > maxZoomY) zoomY = maxZoomY;
    }
    
    public int getZoomY()
    {
    	return zoomY;
    }
    
    public void setZoomX2(int aspect)
    {
    	zoomX2 = aspect;
    }
    
    public int getZoomX2()
    {
    	return zoomX2;
    }
    
    public void setZoomY2(int aspect)
    {
    	zoomY2 = aspect;
    }
    
    public int getZoomY2()
    {
    	return zoomY2;
    }
    
	@Override
	public void release () {
		try {
			// Drops references and stops the timer before the base release runs.
			context = null;
			selectedRoute = null;
			
	    	if (textRenderer != null) {
	    		textRenderer.release();
	    		textRenderer = null;
	    	}
	    	
			if (autoUpdateTimer != null) {
				autoUpdateTimer.cancel();
				autoUpdateTimer = null;
			}

			solidEffect = null;
			dashedEffect = null;
			dottedEffect = null;
			dashDotEffect = null;
			scroller = null;
			gestureDetector = null;
			touchHandler = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.release();
	}
	
	@Override
	protected void clampScroll() {
		// Nothing is clamped before layout has a scroll range and a non-empty diagram area.
		if (scrollRange == null || visibleRect.height() == 0 || visibleRect.width() == 0) return;
		
		if (seamless) {
			// x wraps once by the range width: with width 8640, 8700 becomes 60 and -100 becomes
			// 8540; y stays in 0..range - height.
			if (scrollX > scrollRange.width) scrollX -= scrollRange.width;
			if (scrollX < 0) scrollX = scrollRange.width + scrollX;
			if (scrollY > scrollRange.height - visibleRect.height()) scrollY = scrollRange.height - visibleRect.height();
			if (scrollY < 0) scrollY = 0;
		} else {
			super.clampScroll();
		}
	}
	
	/** 
	 * 現在時刻にスクロール
	 */
	public void scrollToNow() {	    	
   		// Scrolls so the current time is centered; modulo one day keeps the start in 0..86399, so
   		// at 00:05 with half a width of 5400 s the start is 81300 s (22:35).
   		Time now = new Time("Asia/Tokyo");
    	now.setToNow();
    	
    	int nowInSeconds = now.hour * 3600 + now.minute * 60;    
    	// 現在の時刻が真ん中に来るようにスクロール位置を調整
		int displayWidth = visibleRect.width();	//  Viewのwidth
		int halfWidthSeconds = (displayWidth / 2) * getZoomX2() / getZoomX();   // 画面幅の半分を秒に換算
		this.scrollToTime((nowInSeconds + now.second - halfWidthSeconds + 86400) % 86400);
	}
	
    @Override public void onAttached() {
		/** 1秒ごとに実行するタイマー**/
		autoUpdateTimer = new Timer(true);
		autoUpdateTimer
			.schedule(new DiagramTimerTask(this), 0, 1000);
    }
    
    @Override public void onDetached() {
    	autoUpdateTimer.cancel();
    	autoUpdateTimer = null;
    }
    
    /**
     * 自動更新の on/off をトグルする
     */
    public void toggleAutoUpdate() {
		// Flips auto-update, updates the play controls and redraws.
		autoUpdate = !autoUpdate;
		setPlayingState(autoUpdate);
		invalidate();    	
    }
    
    /**
     * @brief 現在時刻線の表示状態を更新する
     */
    public void tickCurrentTime() {
    	// Mode 1 hides the line once the countdown reaches zero; with a countdown of 6 it hides on
    	// the seventh call. Mode 2 keeps it shown.
    	if (currentTimeMode == 0) return;
    	
    	if (currentTimeMode == 1) {
	    	if (currentTimeCountdown > 0) {
	    		currentTimeCountdown--;
	    	} else {
	    		currentTimeCountdown = 0;
	    		showCurrentTime = false;
	    	}
    	} else if (currentTimeMode == 2) {
    		showCurrentTime = true;
    	}
    	
		invalidate();
    }
    
    @Override
    public void onLayoutChanged() {
    	// Each layout change recenters on now, and in mode 1 starts a fresh countdown with the
    	// line shown.
    	scrollToNow();
    	
    	if (currentTimeMode == 1) {
    		this.currentTimeCountdown = 6;
    		this.showCurrentTime  =true;
    	}
    }
    
	@Override
	public boolean onDoubleTap(MotionEvent e) {
    	try {
    		// Basic level ignores double taps and returns false.
    		if (MainActivity.isBasicLevel()) return false;
    		
    		int x, y, i;
        	StationTimeTable table = getTimeTable();
        	x = (int)e.getX();
        	y = (int)e.getY();
        	
        	// Screen to data coordinates: shift into the diagram area (lines are drawn one station
        	// row plus margin lower, as in drawGrid), add the scroll, then divide out the zoom.
        	x -= visibleRect.left;
        	x += scrollX;
        	y -= visibleRect.top + stationSize.height + margin;
        	y += scrollY;
        	
        	// 実データの座標に変換
        	x = x * getZoomX2() / getZoomX();	
        	y = y * getZoomY2() / getZoomY();
        	    		
        	// The nearest route within the threshold is chosen; a miss clears the selection.
        	selectedRoute = findRouteAt(table, x, y);
        	    		
			if (selectedRoute != null) {
				TrainTimeData stop;
				int row = 0;  // ListViewのposition値
				
				// row is the index just before the first stop below the tap; with positions 0,
				// 100, 200 and y 150 it is 1, and it stays 0 when no stop lies below.
				for (i = 1; i < table.stops.size(); i++) {
					stop = table.stops.get(i);
					if (stop.position > y) {
						row = i - 1;
						break;
					}
				}
				
				Direction direction = selectedRoute.getDirection();
				// The view id tells the listener which direction list holds the train.
				int viewId = (direction == Direction.OUTBOUND) ? R.id.outbound_view : R.id.inbound_view;				
				trainListener.onTrainSelected(this, viewId, selectedRoute, row);
			}	
			
			invalidate();    	
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		try {
	    	// Quick menu bounds are looked up once and cached in quickMenuRect.
	    	if (quickMenuRect == null) {
				ViewGroup viewGroup = (ViewGroup)(this.getParent());
	    		QuickMenuView quickMenuView = (QuickMenuView)viewGroup.findViewById(R.id.quickmenu);
	    		if (quickMenuView != null) {
	    	    	quickMenuRect = quickMenuView.getBoundsRect();
	    		}
	    	}		
	    	
	    	if (quickMenuRect != null) {
	    		// A touch outside the quick menu's bounds hides it on the UI thread.
	    		if (!quickMenuRect.contains((int)e.getX(), (int)e.getY())) {
	    			Activity activity = (Activity)getContext();
	    			activity.runOnUiThread(new DiagramQuickMenuHider(this));	
	    		}
	    	}
    	    		
	    	// A new touch ends the fling state so the centered time line shows again.
	    	flinging = false;
	        awakenScrollBars();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
		
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Relayouts when the size changed, clamps scroll, fits the height, reads the clock,
		// converts the scroll into data windows, then draws the grid and trains before the time
		// axis and stop list; any exception ends the frame silently.
		try {
			StationTimeTable table = getTimeTable();

        	if (table != null) {
        		if (viewSize.width == 0 || viewSize.height == 0 || 
        			(viewSize.width != getWidth() || viewSize.height != getHeight())) {
        			viewSize.width = getWidth();
        	    	viewSize.height = getHeight();
        	    	if (viewSize.width == 0 || viewSize.height == 0) return;
        	    	layoutAreas(table);
    			}    	
	        	
	        	clampScroll();
	        	fitToHeight(table);
	        	
	        	this.clockTime.setToNow();
        	
	        	/* 画面の左端・右端の位置を時刻に換算 */
	        	scrollStartTime = this.scrollX * getZoomX2() / getZoomX();	
	        	scrollEndTime = scrollStartTime + visibleRect.width() * getZoomX2() / getZoomX();
	        	
	        	//画面上端・下端の位置を実データの座標に換算
	        	scrollTopY = this.scrollY * getZoomY2() / getZoomY();
	        	scrollBottomY = scrollTopY + visibleRect.height() * getZoomY2() / getZoomY();
	        	
	        	visibleTimeRect.top = scrollTopY;	        	
	        	// Rect.intersects needs strict overlap, so one unit is added to include segments
	        	// that start exactly at the right or bottom edge.
	        	visibleTimeRect.bottom = scrollBottomY + 1;			        	
	        	visibleTimeRect.left = scrollStartTime;
	        	visibleTimeRect.right = scrollEndTime + 1;
	        	
	        	if (seamless) {
		        	wrappedVisibleRect.top = visibleTimeRect.top;
		        	wrappedVisibleRect.bottom = visibleTimeRect.bottom;
		        	wrappedVisibleRect.left = 0;
		        	wrappedVisibleRect.right = 0;
		        	// A window from 84000 to 90000 is cut to end at 86400, and the rest becomes a
		        	// wrapped window from 0 to 3601.
		        	if (visibleTimeRect.right >= 86400) {
		        		wrappedVisibleRect.right = visibleTimeRect.right - 86400;
		        		visibleTimeRect.right = 86400;
		        	}
		        	wrappedScaledRect.top = wrappedVisibleRect.top * zoomY / zoomY2;
		        	wrappedScaledRect.bottom = wrappedVisibleRect.bottom * zoomY / zoomY2;
		        	wrappedScaledRect.left = wrappedVisibleRect.left * zoomX / zoomX2;
		        	wrappedScaledRect.right = wrappedVisibleRect.right * zoomX / zoomX2;
	        	}
	        	
	        	scaledVisibleRect.top = visibleTimeRect.top * zoomY / zoomY2;
	        	scaledVisibleRect.bottom = visibleTimeRect.bottom * zoomY / zoomY2;
	        	scaledVisibleRect.left = visibleTimeRect.left * zoomX / zoomX2;
	        	scaledVisibleRect.right = visibleTimeRect.right * zoomX / zoomX2;


	        	// linePaint's text settings are restored here each frame because measureContent
	        	// and drawing share the paint.
	        	linePaint.setAntiAlias(true);
	        	linePaint.setTextSize(this.fontSize);
	        	linePaint.setStyle(Paint.Style.STROKE);
	        	linePaint.setColor(axisColor);
				canvas.drawLine(
					headerRect.left, headerRect.top + headerRect.height() - 1, 
					headerRect.left + headerRect.width(), headerRect.top + headerRect.height() - 1, 
					linePaint);
	        	
	        	// textRenderer must get the canvas and text settings before any drawer uses it.
	        	textRenderer.setCanvas(canvas);
	        	textRenderer.setTextSize(fontSize);
	        	textRenderer.setColor(this.textColor);
	        	drawGrid(canvas, table);
	        	drawTimeScale(canvas, table);
	        	drawStopList(canvas, table);
        	}
		} catch (Exception e) {
        }
	}

	@Override
	public void onLongPress(MotionEvent e) {}
	
	/**
	 * fling時に実行される処理。Scrollerクラスを利用して
	 * swypeが慣性を保って移動を続けるように見せる
	 */
    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	boolean handled = false;
    	
    	try {    	
    		if (scrollRange != null && visibleRect != null) {
    			flinging = true;
	    		
	        	// Velocities are reversed and doubled; in seamless mode x may run two range widths
	        	// either way so the fling can cross the wrap.
	        	if (seamless) {
	        		scroller.fling(scrollX, scrollY, (int)-velocityX*2, (int)-velocityY*2, -scrollRange.width*2, scrollRange.width*2, 0, scrollRange.height - visibleRect.height());      	
	        	} else {
	        		scroller.fling(scrollX, scrollY, (int)-velocityX*2, (int)-velocityY*2, 0, scrollRange.width - visibleRect.width(), 0, scrollRange.height - visibleRect.height());
	        	}
	        	
		        // ScrollAnimator is posted to the UI handler to step the fling.
		        uiHandler.post(new ScrollAnimator(this));
			}
    		handled = true;
		} catch (Exception ex) {
		}
    	
        return handled;
    }

    /** スクロール時に実行される処理 */
    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
    	// fling中であれば終了させる
    	if (!scroller.isFinished()) scroller.abortAnimation();
	
    	// Finger distances are added directly as pixels of scroll before clamping.
    	scrollX += (int)distanceX;
	    scrollY += (int)distanceY;
		
    	clampScroll();
    	invalidate();
	    awakenScrollBars();

        return true;
    }
    
	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
    
	/**
	 * シングルタップ時の処理
	 * @see android.view.GestureDetector.OnGestureListener
	 */
	@Override public boolean onSingleTapUp(MotionEvent e) {
		int x, y;
        StationTimeTable table = getTimeTable();
        
        try {
        	// Basic level ignores taps and returns false.
        	if (MainActivity.isBasicLevel()) return false;        	
        	if (table != null) {
	        	if (quickMenuRect == null) {
		    		ViewGroup viewGroup = (ViewGroup)(this.getParent());
		    		QuickMenuView quickMenuView = (QuickMenuView)viewGroup.findViewById(R.id.quickmenu);
		    		if (quickMenuView != null) {
		    	    	quickMenuRect = quickMenuView.getBoundsRect();
		    		}
		    	}		
		    	
		    	// quickMenuRect is compared with the tap shifted by getTop(), that is, in the
		    	// parent's coordinates. A tap inside updates the seek bar and shows the quick
		    	// menu.
		    	if (quickMenuRect != null && quickMenuRect.contains((int)e.getX(), (int)e.getY() + getTop())) {
	    			SeekBar seekBar = (SeekBar)((ViewGroup)getParent()).findViewById(R.id.seekbar);
	    			setSeekBarValue(seekBar);
	    			Activity activity = (Activity)getContext();
	    			activity.runOnUiThread(new DiagramQuickMenuShower(this));
	    		} else {
	    			x = (int)e.getX();
		        	y = (int)e.getY();
		        	
		        	x -= visibleRect.left;
		        	x += scrollX;
		        	// drawGrid draws one station row plus margin below the data position.
		        	y -= visibleRect.top + stationSize.height + margin;
		        	y += scrollY;
		        	
		        	// 実データの座標に変換
		        	x = x * getZoomX2() / getZoomX();
		        	y = y * getZoomY2() / getZoomY();

		        	// Taps outside the quick menu are turned into data units as in onDoubleTap and
		        	// select the nearest route, or clear it.
		        	selectedRoute = findRouteAt(table, x, y);	        	
		        	selectRoute(selectedRoute);
	    		}
	    		invalidate();
        	}
		} catch (Exception ex) {
        	ex.printStackTrace();
		}

		return true;
	}
	
	@Override public boolean onTouchEvent(MotionEvent event)
    {
		// Touches are consumed and ignored until there is a table and a laid-out diagram.
		if (getTimeTable() == null) return true;
		if (visibleRect.width() == 0) return true;
		
		MainActivity.clearExitPending();
		
		//  マルチタッチ
        touchHandler.onTouchEvent(event);
        // Only when no two-finger gesture is running does the gesture detector, and then the base
        // view, see the event.
        if (!touchHandler.isInProgress())
        {
        	if (!gestureDetector.onTouchEvent(event)) {
	            if (!super.onTouchEvent(event)) return false;
        	}
        }

        return true;
    }
	
	@Override
	public void onDataChanged() {
    	try {
    		StationTimeTable table = getTimeTable();
	    	    
	    	// Scroll is converted to data units before the zoom resets to its defaults, so the
	    	// same time stays in view; 1000 px at 20/100 is 5000 s, which is 500 px at 10/100.
	    	int oldScrollX = scrollX * getZoomX2() / getZoomX();
	    	int oldScrollY = scrollY * getZoomY2() / getZoomY();
	    	
	    	setZoomX(DEFAULT_X_ZOOM);
	    	setZoomX2(DEFAULT_X_ZOOM2);
	    	setZoomY(DEFAULT_Y_ZOOM);
	    	setZoomY2(DEFAULT_Y_ZOOM2);
	    
	    	this.scrollX = oldScrollX * getZoomX() / getZoomX2();
	    	this.scrollY = oldScrollY * getZoomY() / getZoomY2();
	    	
	    	layoutAreas(table);
	    	clampScroll();
	
	    	invalidate();	
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}

	}
	
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
       // State of another type goes straight to the base class.
       if (!(state instanceof DiagramView.SavedState)) {
           super.onRestoreInstanceState(state);
           return;
       }
 
       SavedState savedState = (SavedState)state;
       super.onRestoreInstanceState(savedState.getSuperState());
       
       // The listener is told before the saved fields are applied.
       trainListener.onStateRestored(this);
       
       scrollX = savedState.scrollX;
       scrollY = savedState.scrollY;
       zoomX = savedState.zoomX;
       zoomX2 = savedState.zoomX2;
       zoomY = savedState.zoomY;
       zoomY2 = savedState.zoomY2;
       
       autoUpdate = savedState.flags[0];
       showCurrentTime = savedState.flags[1];
       
       // With no current selection, the saved direction and index pick the route from the matching
       // list; otherwise the current one is reselected so the listener hears of it.
       if (selectedRoute == null)
       {
	       if (savedState.direction == -1 || timeTable == null) {
	    	   selectedRoute = null;
	       } else {
	    	   selectedRoute = savedState.direction == 0 ? timeTable.selectedOutbound.get(savedState.trainIndex) : timeTable.selectedInbound.get(savedState.trainIndex);
	       }
       }
       else
       {
    	   selectRoute(selectedRoute);
       }
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        // The listener is given a chance to save first; its failures do not stop saving.
        try { 
			if (trainListener != null) 
				trainListener.onStateSaving(this);		
		} catch (Exception e) {
			e.printStackTrace();
		}
 
        Parcelable superState = super.onSaveInstanceState();
        Parcelable result;
        
        try {
	        SavedState ss = new SavedState(superState);
	        result = ss;
	        
	        ss.scrollX = scrollX;
	        ss.scrollY = scrollY;
	        ss.zoomX = zoomX;
	        ss.zoomX2 = zoomX2;
	        ss.zoomY = zoomY;
	        ss.zoomY2 = zoomY2;
	        
	        ss.flags[0] = autoUpdate;
	        ss.flags[1] = showCurrentTime;
	        
	        if (selectedRoute == null || timeTable == null) {
	        	ss.trainIndex = -1;
	        	ss.direction = -1;
	        } else {
	            // indexOf gives -1 when the route is no longer in its list; it is then saved as none.
	            ss.trainIndex = selectedRoute.getDirection() == Direction.OUTBOUND ? timeTable.selectedOutbound.indexOf(selectedRoute) : timeTable.selectedInbound.indexOf(selectedRoute);        	
	            ss.direction = ss.trainIndex == -1 ? -1 : selectedRoute.getDirection() == Direction.OUTBOUND ? 0 : 1;
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        	// If building the state fails, only the base state is returned and this view's values
        	// are lost.
        	result = superState;
        }
        
        return result;
    }
        
    public boolean getAutoUpdateState() {
    	return autoUpdate;
    }

    /**
     * 表示位置・拡大率・自動更新状態・選択列車を保存する
     */
    static class SavedState extends BaseSavedState {
    	int scrollX, scrollY;
    	int zoomX, zoomX2, zoomY, zoomY2;
    	/** [0] autoUpdate, [1] showCurrentTime */
    	boolean[] flags = new boolean[2];
    	/** 0 outbound, 1 inbound, -1 none */
    	int direction;
    	int trainIndex;

    	/**
    	 * Android finds this static CREATOR field to rebuild the state from a Parcel.
    	 */
    	public static final Parcelable.Creator CREATOR = new DiagramViewStateCreator();

    	SavedState(Parcelable superState) {
    		super(superState);
    	}

    	/**
    	 * Fields are read in exactly the order writeToParcel writes them; changing one order
    	 * without the other shifts every later value.
    	 */
    	SavedState(Parcel in) {
    		super(in);
    		scrollX = in.readInt();
    		scrollY = in.readInt();
    		zoomX = in.readInt();
    		zoomX2 = in.readInt();
    		zoomY = in.readInt();
    		zoomY2 = in.readInt();
    		in.readBooleanArray(flags);
    		direction = in.readInt();
    		trainIndex = in.readInt();
    	}

    	@Override
    	public void writeToParcel(Parcel out, int flags) {
    		super.writeToParcel(out, flags);
    		out.writeInt(scrollX);
    		out.writeInt(scrollY);
    		out.writeInt(zoomX);
    		out.writeInt(zoomX2);
    		out.writeInt(zoomY);
    		out.writeInt(zoomY2);
    		out.writeBooleanArray(this.flags);
    		out.writeInt(direction);
    		out.writeInt(trainIndex);
    	}
    }
}
