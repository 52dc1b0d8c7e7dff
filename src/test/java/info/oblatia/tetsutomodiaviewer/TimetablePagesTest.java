package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The four pages of the timetable screen, the train info panel and the station page's pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimetablePagesTest {
	private static final int[] TABS = { R.id.tab_diagram, R.id.tab_timetable_outbound, R.id.tab_timetable_inbound, R.id.tab_station_timetable };
	private static final int[] VIEWS = { R.id.diagram_view, R.id.outbound_view, R.id.inbound_view, R.id.station_view };

	private static MainActivity open(MainActivity activity, String name) throws Exception {
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, name));
		assertNotNull(AppDriver.timetable(activity));
		return activity;
	}

	/** Lets time pass and draws the screen twice, as frames do (the pager and the diagram move as they draw). */
	static void frames(View view) {
		View screen = view.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			screen.draw(canvas);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the page's tab and lets the pager settle; returns the page's view. */
	private static <T extends View> T page(MainActivity activity, int i) {
		activity.findViewById(TABS[i]).performClick();
		frames(activity.findViewById(R.id.pager));
		return (T) activity.findViewById(R.id.pager).findViewById(VIEWS[i]);
	}

	/** A finger down, moved by (dx, dy) in steps, and up, sent through the window as the screen would. */
	private static void touch(View view, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = view.getRootView();
		long t = SystemClock.uptimeMillis();
		x += at[0];
		y += at[1];
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void tap(View view, float x, float y) {
		touch(view, x, y, 0, 0);
	}

	private static TrainInfoView info(View page) {
		View v = page;
		while (v.findViewById(R.id.traininfo) == null) v = (View) v.getParent();
		return (TrainInfoView) v.findViewById(R.id.traininfo);
	}

	/** The first line the page's train panel shows (number, type, name), or null while hidden. */
	private static String shown(View page) {
		TrainInfoView info = info(page);
		return info.getVisibility() != View.VISIBLE ? null : String.valueOf(info.getContentDescription()).split("\n")[0];
	}

	/** Taps the middle of train column j (of n) of an outbound or inbound page. */
	private static void tapColumn(TimeTableView view, int j, int n) {
		int width = view.scrollRange.width / n;
		tap(view, view.visibleRect.left + j * width + width / 2 - view.scrollX, view.visibleRect.top + 5);
	}

	/** Scrolls the diagram to the train's first running segment and taps the middle of its line. */
	private static void tapTrain(DiagramView view, Timetable train) {
		Rect r = null;
		for (TimeSegment s : train.segments) {
			if (!s.started && s.bounds.width() > 0 && s.bounds.height() > 0) {
				r = s.bounds;
				break;
			}
		}
		view.scrollToPosition(r.left - 600, r.top - 10);
		view.invalidate();
		// The diagram finds the tapped line among those its last frame showed.
		frames(view);
		tap(view, r.centerX() * view.getZoomX() / view.getZoomX2() - view.scrollX + view.visibleRect.left,
				r.centerY() * view.getZoomY() / view.getZoomY2() - view.scrollY + view.visibleRect.top);
	}

	/** Taps event i of the station page's hour grid. */
	private static void tapEvent(StationTimeTableView view, int i) {
		StationTimeTable table = AppDriver.timetable((MainActivity) view.getContext()).getDiaData();
		TrainTimeData stop = (TrainTimeData) table.stops.get(view.getStationIndex());
		int[][] points = (view.getBound() == Direction.INBOUND ? stop.downPoints : stop.upPoints)[table.getSelectedIndex()];
		int col = 0;
		while (points[col][0] == -1 || i >= points[col][1]) col++;
		int width = view.scrollRange.width / points.length, height = view.scrollRange.height / StationTimeTableView.maxRows;
		tap(view, view.visibleRect.left + col * width + width / 2 - view.scrollX,
				view.visibleRect.top + (i - points[col][0]) * height + height / 2 - view.scrollY);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return (T) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Picks row i of the station list that the station page shows. */
	private static void pick(MainActivity activity, int i) {
		FragmentManager manager = AppDriver.timetable(activity).pages[3].getChildFragmentManager();
		DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("SelectStation");
		ListView list = find(dialog.getDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getChildAt(i), i, i);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(manager.findFragmentByTag("SelectStation"));
	}

	/** Train numbers and times (HMM) of the station page's events. */
	private static String events(StationTimeTableView view) {
		List<String> out = new ArrayList<>();
		for (Object o : view.getTrainArray()) {
			GridPosition p = (GridPosition) o;
			out.add(p.getTimetable().code + "@" + (p.getTime() / 3600 * 100 + p.getTime() / 60 % 60));
		}
		return String.join(" ", out);
	}

	@Test
	public void eachPageOfDiaAndOudShowsItsTrainsAndATapShowsOne() throws Exception {
		String[][] cases = { { "sample.dia", "101  L  ", "101  L  ", "102  L  ", "101  L  " },
			{ "sample.oud", "11  L  ", "11  L  ", "12  L  ", "11  L  " } };
		MainActivity activity = AppDriver.startPaid();
		for (String[] c : cases) {
			open(activity, c[0]);
			StationTimeTable table = AppDriver.timetable(activity).getDiaData();
			for (int i = 0; i < 4; i++) {
				View view = page(activity, i);
				StartApp.capture(activity, "5-" + c[0].replace('.', '-') + "-" + i);
				assertNull(shown(view));
				if (i == 0) tapTrain((DiagramView) view, table.selectedOutbound.get(0));
				else if (i == 3) tapEvent((StationTimeTableView) view, 0);
				else tapColumn((TimeTableView) view, 0, (i == 1 ? table.displayOutbound : table.displayInbound).size());
				assertEquals(c[0] + " page " + i, c[i + 1], shown(view));
				StartApp.capture(activity, "5-" + c[0].replace('.', '-') + "-" + i + "-tap");
			}
			// Close goes back to the front screen, where the next file is opened.
			assertTrue(shadowOf(activity).clickMenuItem(R.id.menuItemClose));
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void tapsPickTheTrainUnderTheFingerAndAMissHidesThePanel() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		StationTimeTable table = AppDriver.timetable(activity).getDiaData();
		DiagramView diagram = page(activity, 0);
		tapTrain(diagram, table.selectedInbound.get(2));
		assertEquals("104  L  ", shown(diagram));
		tap(diagram, diagram.getWidth() - 2, diagram.getHeight() / 2);
		assertNull(shown(diagram));
		TimeTableView outbound = page(activity, 1);
		tapColumn(outbound, 3, 4);
		assertEquals("203  R  Swift", shown(outbound));
		tap(outbound, outbound.getWidth() - 2, outbound.visibleRect.top + 5);
		assertNull(shown(outbound));
		StationTimeTableView station = page(activity, 3);
		tapEvent(station, 1);
		assertEquals("201  R  Swift", shown(station));
	}

	@Test
	public void stationPageChangesStationByDrumAndDialogAndDirectionByButton() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		StationTimeTableView station = page(activity, 3);
		TextView bound = (TextView) activity.findViewById(R.id.bound_text);
		assertEquals("101@600 201@605 103@700 203@705", events(station));
		// A tap on the drum opens the station list; picking Gamma shows its departures.
		DrumSelectorView drum = (DrumSelectorView) activity.findViewById(R.id.stations_scroll);
		tap(drum, drum.getWidth() / 2, drum.getHeight() / 2);
		StartApp.capture(activity, "5-station-dialog");
		pick(activity, 2);
		assertEquals(2, station.getStationIndex());
		assertEquals("101@622 203@716 103@722", events(station));
		StartApp.capture(activity, "5-station-gamma");
		// Dragging the drum one station on shows Delta.
		touch(drum, drum.getWidth() / 2, drum.getHeight() / 2, -drum.getWidth() / 3, 0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(3, station.getStationIndex());
		assertEquals("101@630 103@730", events(station));
		// The bound button shows the inbound trains at the same station.
		activity.findViewById(R.id.switch_bound_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Direction.INBOUND, station.getBound());
		assertEquals("上り", bound.getText().toString());
		assertEquals("102@620 104@720", events(station));
		StartApp.capture(activity, "5-station-inbound");
		// Inbound, the drum and the list run from the last station: the first row is Epsilon.
		tap(drum, drum.getWidth() / 2, drum.getHeight() / 2);
		pick(activity, 0);
		assertEquals(4, station.getStationIndex());
		assertEquals("102@610 202@615 104@710", events(station));
	}

	@Test
	public void aTapOnATabClicksItOnce() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		View tab = activity.findViewById(R.id.tab_timetable_inbound);
		int[] clicks = { 0 };
		tab.setOnClickListener(v -> clicks[0]++);
		tap(tab, tab.getWidth() / 2, tab.getHeight() / 2);
		assertEquals(1, clicks[0]);
	}

	@Test
	public void verticalTextInACellShorterThanALineAndADrumOfNoStationsDraw() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		List<String> drawn = new ArrayList<>();
		AlignedTextDrawer drawer = new AlignedTextDrawer(activity, new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		drawer.setTextSize(30);
		drawer.drawVertical("Rapid", new Rect(0, 0, 99, 10), HorizontalAlignment.CENTER, VerticalAlignment.TOP);
		assertEquals("R", drawn.get(0));
		DrumSelectorView drum = new DrumSelectorView(activity);
		drum.setItems(new String[0], 0);
		assertEquals(-1, drum.getPositionForOffset(0));
	}

	@Test
	public void aTrainsFirstStopShowsNoneInItsArrivalRowAndItsTimeInItsDepartureRow() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		TimeTableView inbound = page(activity, 2);
		Timetable train = AppDriver.timetable(activity).getDiaData().selectedInbound.get(0);
		// 102 starts at Epsilon (rows 0 and 1, arrival and departure) and stops at Gamma (rows 3 and 4).
		assertEquals(TimeTableView.noneText, inbound.getCellText(train, 0));
		assertEquals("610", inbound.getCellText(train, 1));
		assertEquals("630", inbound.getCellText(train, 3));
	}

	@Test
	public void theTrainPanelLeadsToTheDiagramAndBackToTheTimetable() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		TimeTableView inbound = page(activity, 2);
		tapColumn(inbound, 2, 3);
		tap(info(inbound), 10, 10);
		frames(pager);
		assertEquals(0, pager.getCurrentItem());
		DiagramView diagram = (DiagramView) pager.findViewById(R.id.diagram_view);
		assertEquals("104  L  ", shown(diagram));
		StartApp.capture(activity, "5-panel-to-diagram");
		assertTrue(info(diagram).performLongClick());
		frames(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("104  L  ", shown(inbound));
	}
}
