/*
 * Scrollable custom View base that holds a station timetable, a scroll position and size holders,
 * and recomputes its layout when its size or window focus changes or refresh is called. A
 * recalculation reads the current width and height. When a table is set and both are nonzero, it
 * runs the content, header and area hooks in that order and then clamps the scroll position. The
 * platform's scrollbar queries are answered from scrollX/scrollY, scrollRange and visibleRect.
 * Many public and protected methods are empty or constant defaults for subclasses to override.
 * release drops the held references, after which the range and extent queries report 0.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;

public class BaseTimeTableView extends View {
    /**
     * Resource id from the viewStyle attribute, or -1 when that attribute is absent; stays 0 when
     * the view is built without an AttributeSet.
     */
    private int customStyle;
    private int textSize;
    protected StationTimeTable timeTable;
    protected TimeTableEventListener trainListener;
    protected Context context;
    /**
     * Width and height of the view, copied from getWidth/getHeight on each layout recalculation.
     */
    protected CellSize viewSize;
    /**
     * Current scroll position in pixels; clampScroll keeps each axis between 0 and scrollRange
     * minus the visible size.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * Total scrollable content size, reported as the scrollbar range.
     */
    protected CellSize scrollRange;
    /**
     * Visible area; its width and height are the scrollbar extents and are subtracted from
     * scrollRange when clamping.
     */
    protected Rect visibleRect;
    protected Rect quickMenuRect;
    /**
     * Display density of the activity's default display; dpToPx multiplies by it.
     */
    protected float density;

    /**
     * Every constructor ends in init, with null attributes and style 0 where the constructor takes
     * none.
     */
    public BaseTimeTableView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BaseTimeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BaseTimeTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The methods from here down to isInteractive are overridable defaults: empty bodies, or
     * constant results (true, or false for searchAndShow), apart from setTimeTable.
     */
    public void loadState(StationTimeTable table,
                          SharedPreferences pref,
                          boolean selected) {
    }

    public void setSelectedTrain(Timetable train, int stopIndex) {

    }

    public boolean searchAndShow(String name) {
        return false;
    }

    public void setTimeTable(StationTimeTable table) {
        // Only stores the table; the layout is recomputed on the next refresh, size change or
        // focus change.
        timeTable = table;
    }

    public boolean saveState(SharedPreferences.Editor editor) {
        return true;
    }

    public boolean applySettings(ViewSettings settings) {
        return true;
    }

    protected void onLayoutChanged() {

    }


    public boolean showTrain(Timetable train) {

        return true;
    }

    protected void measureHeader(StationTimeTable table) {

    }

    protected void measureContent(StationTimeTable table) {

    }

    public void jumpToTime(int time) {

    }

    protected void layoutAreas(StationTimeTable table) {

    }

    public boolean isInteractive() {
        return true;
    }


    /**
     * These overrides feed View's scrollbars: offset is scrollX/scrollY, extent is the visible
     * rect and range is scrollRange; the null checks make extent and range 0 once release has
     * cleared the fields.
     */
    @Override
    protected int computeHorizontalScrollExtent() {
        return visibleRect != null ? visibleRect.width() : 0;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return scrollX;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return scrollRange != null ? scrollRange.width : 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return visibleRect != null ? visibleRect.height() : 0;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return scrollY;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return scrollRange != null ? scrollRange.height : 0;
    }

    /**
     * Overriding with the same body makes the method protected in this package, so same-package
     * classes such as the scroller runnables can call it on the view.
     */
    @Override
    protected boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }


    public boolean saveSettings(ViewSettings settings) {
        return true;
    }

    public void applyBackgroundColor(int color) {

    }

    public void setScrollPosition(int y) {
        // do nothing
    }

    public void onTrainSelectionCleared() {
    }

    protected StationTimeTable getTimeTable() {
        return timeTable;
    }

    /**
     * Runs the same guarded recalculation as a size or focus change.
     */
    public void refresh() {
        recalculateLayout();
    }

    /**
     * Precondition: context must be an Activity, because the display metrics are read through its
     * window manager; any other Context makes the cast throw.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        textSize = 12;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomView);
            // Reads CustomView viewStyle and labelSize. textSize stays 12 when that attribute is
            // absent.
            customStyle = a.getResourceId(R.styleable.CustomView_viewStyle, -1);
            textSize = a.getInt(R.styleable.CustomView_labelSize, 12);
            a.recycle();
        }
        // Scroll starts at the origin and the size holders start empty, so clampScroll and the
        // scrollbar queries work before the first layout.
        scrollX = 0;
        scrollY = 0;
        viewSize = new CellSize(0, 0);
        scrollRange = new CellSize(0, 0);
        visibleRect = new Rect(0, 0, 0, 0);
    }

    public int getTextSize() {
        return textSize;
    }

    public void onAttached() {

    }

    public void onDetached() {

    }

    private void recalculateLayout() {
        StationTimeTable table = getTimeTable();
        if (table != null) {
            viewSize.width = this.getWidth();
            viewSize.height = this.getHeight();
            // A zero width or height means the view has no size yet, so measuring waits for
            // onSizeChanged or a focus change to bring real dimensions.
            if (viewSize.width != 0 && viewSize.height != 0) {
                // コンテンツのサイズ及び表示領域・コンテント領域を計算
                measureContent(table);
                measureHeader(table);
                layoutAreas(table);
                // Clamping runs last, so it uses the scrollRange and visibleRect left by the hooks
                // just called.
                clampScroll();
            }
        }
    }

    public void onDataChanged() {

    }

    /* (非 Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateLayout();
    }

    /**
     * After this call the range and extent queries return 0, and clampScroll skips its work
     * because scrollRange is null.
     */
    public void release() {
        context = null;
        trainListener = null;
        timeTable = null;
        viewSize = null;
        scrollRange = null;
        visibleRect = null;
        quickMenuRect = null;
    }

    protected void clampScroll() {
        if (scrollRange != null) {
            // The upper bound is applied before the lower one, so content narrower than the view
            // ends at 0: range 200 and visible 300 first give -100, then 0; range 1000, visible
            // 300 and scrollX 800 give 700.
            if (scrollX > scrollRange.width - visibleRect.width()) {
                scrollX = scrollRange.width - visibleRect.width();
            }
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollY > scrollRange.height - visibleRect.height()) {
                scrollY = scrollRange.height - visibleRect.height();
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
        }
    }

    public void setOnSelectTrainListener(TimeTableEventListener l) {
        trainListener = l;
    }

    /**
     * The seek bar covers the horizontal scrollable distance: range 1000 and visible width 300
     * give max 700, and progress is the current scrollX.
     */
    public void setSeekBarValue(SeekBar seekBar) {
        int max = scrollRange.width - visibleRect.width();
        int value = scrollX;
        seekBar.setMax(max);
        seekBar.setProgress(value);
    }

    /* (非 Javadoc)
     * @see android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        recalculateLayout();
    }

    /**
     * Example: density 2.0 turns 16 dp into 32.0 px.
     */
    public float dpToPx(int dp) {
        return dp * density;
    }
}
