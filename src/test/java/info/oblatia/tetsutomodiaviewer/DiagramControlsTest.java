/*
 * Each test opens a sample file through TimetableControlsTest's open, on a paid start (level 50)
 * except the level-40 gate check. It drives the diagram with button clicks, the time picker
 * dialog, seek bar progress and synthesized MotionEvents. Results are read from scrollX, the zoom,
 * private fields fetched through field, and Drawn records of what the view painted. The asserts
 * read each Drawn line as space-separated colour, style, width, then start x, start y, end x and
 * end y.
 */
package info.oblatia.tetsutomodiaviewer;

import static info.oblatia.tetsutomodiaviewer.TimetableControlsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The time buttons and the train diagram: drawing, gestures, seek bar and its preferences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramControlsTest {
	static DiagramView diagram(MainActivity activity) { return (DiagramView) activity.findViewById(R.id.diagram_view); }

	/** Seconds since midnight at the diagram's left edge or centre. */
	static int timeAt(DiagramView view, boolean centre) {
		// Pixels become seconds through the getZoomX2()/getZoomX() ratio; at the default of 10 s a
		// pixel, scrollX 2160 gives 21600 s, which is 6:00.
		return (view.scrollX + (centre ? view.visibleRect.width() / 2 : 0)) * view.getZoomX2() / view.getZoomX();
	}

	/**
	 * Now in Tokyo, the app's clock, stands at the diagram's centre or left edge; near midnight the
	 * scroll stops at the day's ends, and then now is only on screen.
	 */
	static void assertShowsNow(DiagramView view, boolean centre) {
		Time now = new Time("Asia/Tokyo");
		now.setToNow();
		int seconds = now.hour * 3600 + now.minute * 60 + now.second;
		// The centre is left plus half the width, so the right edge is twice the centre minus the
		// left; for example, left 21600 and centre 22600 give right 23600.
		int left = timeAt(view, false), right = 2 * timeAt(view, true) - left;
		// A minute of slack is allowed. Beyond that, now must lie within 1800 s of midnight, where
		// the scroll is clamped, and still fall between the edges.
		if (Math.abs(timeAt(view, centre) - seconds) > 60) {
			assertTrue(seconds < 1800 || seconds > 86400 - 1800);
			assertTrue(left - 60 <= seconds && seconds <= right + 60);
		}
	}

	/**
	 * Leaves the dialog open with the time set, so the caller chooses which button to press.
	 */
	static AlertDialog picker(MainActivity activity, int hour, int minute) {
		activity.findViewById(R.id.current_time_button).performLongClick();
		AlertDialog picker = dialog(activity, "TimePickerDialog");
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(hour);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentMinute(minute);
		return picker;
	}

	@Test
	public void timeButtonsMoveDiagramAndStationPage() throws Exception {
		// The paid start is needed because the picker and play are gated at level 40.
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		DiagramView view = diagram(activity);
		activity.findViewById(R.id.current_time_button).performClick();
		idle();
		assertShowsNow(view, true);
		// The positive button puts 13:45 (49500 s) at the left edge; the neutral button goes back
		// to now, also at the left edge.
		click(picker(activity, 13, 45), AlertDialog.BUTTON_POSITIVE);
		assertEquals(13 * 3600 + 45 * 60, timeAt(view, false));
		click(picker(activity, 13, 45), AlertDialog.BUTTON_NEUTRAL);
		assertShowsNow(view, false);
		// The station page goes to the hour's column.
		tab(activity, R.id.tab_station_timetable);
		click(picker(activity, 7, 30), AlertDialog.BUTTON_POSITIVE);
		BaseTimeTableView station = (BaseTimeTableView) activity.findViewById(R.id.station_view);
		// On the station page the chosen hour picks the column, so 7:30 scrolls to 7 cell widths.
		assertEquals(7 * (int) field(station, "cellWidth"), station.scrollX);
	}

	@Test
	public void playMakesDiagramFollowClock() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		DiagramView view = diagram(activity);
		// Play turns on auto-update, checks the toggle and hides the time button while it runs.
		activity.findViewById(R.id.play_button).performClick();
		idle();
		assertTrue(view.getAutoUpdateState());
		assertTrue(((ToggleButton) activity.findViewById(R.id.play_button)).isChecked());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.current_time_button).getVisibility());
		// The scroll is moved away by hand; after the wait, the clock-following view must have
		// brought now back to the centre.
		view.setScrollPosition(0);
		Thread.sleep(1200);
		idle();
		assertShowsNow(view, true);
		// The second click stops following, so the same manual scroll to 0 is left as it is.
		activity.findViewById(R.id.play_button).performClick();
		view.setScrollPosition(0);
		Thread.sleep(1200);
		idle();
		assertFalse(view.getAutoUpdateState());
		assertEquals(0, view.scrollX);
	}

	@Test
	public void timePickerAndPlayNeedLevel40() throws Exception {
		// On an unpaid start, neither the long press nor play may have any effect: no
		// TimePickerDialog fragment appears and auto-update stays off.
		MainActivity activity = open(AppDriver.startAccepted(), "sample.dia");
		assertFalse(MainActivity.isPremiumLevel());
		activity.findViewById(R.id.current_time_button).performLongClick();
		activity.findViewById(R.id.play_button).performClick();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("TimePickerDialog"));
		assertFalse(diagram(activity).getAutoUpdateState());
	}

	/** A touch event of one or more pointers at x, y pairs. */
	static void touch(View view, int action, long time, float... xy) {
		// Pointers are taken in pairs from xy, with pointer ids 0 to n-1; a trailing odd value is
		// ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
			at[i].pressure = at[i].size = 1;
		}
		// The down time is the event time rounded down to the whole second, so the events of one
		// gesture share it, as 1000, 1050, 1100 and 1400 all get 1000. Pressure and size are 1,
		// and the x and y precision are 1.
		view.dispatchTouchEvent(MotionEvent.obtain(time - time % 1000, time, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Sloping lines (the trains') that start at x. */
	static List<String> trainLines(Drawn drawn, float x) {
		List<String> out = new ArrayList<>();
		for (String line : drawn.lines) {
			String[] at = line.split(" ");
			// at[3] is the start x; differing x and y between the two ends rule out the vertical
			// and horizontal strokes, leaving sloped train lines.
			if (at[3].equals(x + "") && !at[5].equals(at[3]) && !at[6].equals(at[4])) out.add(line);
		}
		return out;
	}

	@Test
	public void diagramDrawsTypesAndFollowsGestures() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "two.oud");
		DiagramView view = diagram(activity);
		SeekBar seekBar = (SeekBar) ((ViewGroup) view.getParent()).findViewById(R.id.seekbar);
		view.setSeekBarValue(seekBar);
		// Progress 2160 becomes scrollX 2160, so the left edge is at 6:00.
		seekBar.setProgress(2160);
		assertEquals(6 * 3600, timeAt(view, false));
		// At 10 s a pixel: 11 (Local: black, solid) 6:00-6:30, 21 (Express: red, dashed, bold) 6:10-6:25.
		Drawn drawn = new Drawn(view);
		// The left edge is 6:00, so 11 runs from x to x+180 (1800 s) and 21 runs from x+60 (6:10)
		// to x+150 (6:25).
		float x = view.visibleRect.left;
		List<String> local = trainLines(drawn, x), express = trainLines(drawn, x + 60);
		assertEquals(1, local.size());
		assertTrue(local + "", local.get(0).startsWith("ff000000 solid 0.0 " + x) && local.get(0).contains(" " + (x + 180)));
		assertEquals(1, express.size());
		assertTrue(express + "", express.get(0).startsWith("ffff0000 dashed 2.5 ") && express.get(0).contains(" " + (x + 150)));
		// Drag 50 px; then a fling keeps it moving after the finger lifts.
		touch(view, MotionEvent.ACTION_DOWN, 1000, 200, 200);
		touch(view, MotionEvent.ACTION_MOVE, 1050, 175, 200);
		touch(view, MotionEvent.ACTION_MOVE, 1100, 150, 200);
		touch(view, MotionEvent.ACTION_UP, 1400, 150, 200);
		assertEquals(2160 + 50, view.scrollX);
		// Here 100 px in 20 ms is lifted at once; the scroll must keep going more than 500 px over
		// the next second of looper time.
		touch(view, MotionEvent.ACTION_DOWN, 3000, 250, 200);
		touch(view, MotionEvent.ACTION_MOVE, 3010, 200, 200);
		touch(view, MotionEvent.ACTION_UP, 3020, 150, 200);
		int flung = view.scrollX;
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(view.scrollX > flung + 500);
		// Two fingers apart horizontally: a wider time scale.
		touch(view, MotionEvent.ACTION_DOWN, 5000, 120, 200);
		// The pointer index 1 sits in the action-index bits (shifted by 8). The fingers spread
		// from 100 px apart to 180 px apart.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 5010, 120, 200, 220, 200);
		touch(view, MotionEvent.ACTION_MOVE, 5020, 100, 200, 240, 200);
		touch(view, MotionEvent.ACTION_MOVE, 5030, 80, 200, 260, 200);
		touch(view, MotionEvent.ACTION_POINTER_UP | 1 << 8, 5040, 80, 200, 260, 200);
		touch(view, MotionEvent.ACTION_UP, 5050, 80, 200);
		assertTrue(view.getZoomX() > 10);
		// Long press on the tab shown resets the zoom; a double tap on 11's line selects it on the outbound page.
		activity.findViewById(R.id.tab_diagram).performLongClick();
		// The seek bar is bound again and set to 2160, so that 6:00 is at the left edge once more
		// after the zoom reset.
		view.setSeekBarValue(seekBar);
		seekBar.setProgress(2160);
		String[] line = trainLines(new Drawn(view), x).get(0).split(" ");
		// The midpoint of 11's line.
		float tx = (Float.parseFloat(line[3]) + Float.parseFloat(line[5])) / 2, ty = (Float.parseFloat(line[4]) + Float.parseFloat(line[6])) / 2;
		// Two taps 100 ms apart, each 50 ms long, make a double tap.
		for (int t = 7000; t < 7200; t += 100) {
			touch(view, MotionEvent.ACTION_DOWN, t, tx, ty);
			touch(view, MotionEvent.ACTION_UP, t + 50, tx, ty);
		}
		idle();
		// Page 1 is the outbound page.
		assertEquals(1, (int) field(AppDriver.timetable(activity), "currentPage"));
		assertEquals("11", ((Timetable) field(activity.findViewById(R.id.outbound_view), "selectedTrain")).code);
	}

	@Test
	public void aTapNearALinesLowerEndSelectsItAndRecreateSurvivesAnUnlistedSelection() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "two.oud");
		DiagramView view = diagram(activity);
		view.jumpToTime(6 * 3600);
		// 11's line, a fiftieth of the way up from its lower end (closer than one station row).
		String[] line = trainLines(new Drawn(view), view.visibleRect.left).get(0).split(" ");
		// The end point is weighted 49 to 1 against the start, so the tap lands one fiftieth of
		// the way along the line from its lower end.
		float tx = (Float.parseFloat(line[3]) + 49 * Float.parseFloat(line[5])) / 50, ty = (Float.parseFloat(line[4]) + 49 * Float.parseFloat(line[6])) / 50;
		touch(view, MotionEvent.ACTION_DOWN, 1000, tx, ty);
		touch(view, MotionEvent.ACTION_UP, 1050, tx, ty);
		idle();
		// A single tap selects the train on the diagram itself, in selectedRoute.
		assertEquals("11", ((Timetable) field(view, "selectedRoute")).code);
		// Holiday's list lacks 11; the screen is rebuilt as on a turn of the device, and its restore must not throw.
		menu(activity, R.id.menuItemSelectDia);
		// Item 1 of the SelectDiaDialog list is the holiday diagram.
		pick(dialog(activity, "SelectDiaDialog").getListView(), 1);
		activity.recreate();
		idle();
	}

	/** Settings changed on the preference screen, then back to the diagram. */
	static Drawn withPreferences(MainActivity activity, boolean mono, boolean names) {
		menu(activity, R.id.menuItemPreference);
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Preferences.class.getName(), screen.getComponent().getClassName());
		// The values are committed to the default preferences before RESULT_OK is returned, so the
		// result handler reads them and the diagram is redrawn before Drawn records it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("diagram_mono", mono)
				.putBoolean("diagram_trainame", names).commit();
		shadowOf(activity).receiveResult(screen, MainActivity.RESULT_OK, null);
		idle();
		return new Drawn(diagram(activity));
	}

	@Test
	public void diagramPreferencesShow() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "two.oud");
		DiagramView view = diagram(activity);
		view.jumpToTime(6 * 3600);
		// Express 21 starts at 6:10, which is 60 px right of the 6:00 edge.
		float express = view.visibleRect.left + 60;
		Drawn drawn = withPreferences(activity, false, false);
		assertTrue(trainLines(drawn, express).get(0).startsWith("ffff0000 dashed"));
		assertTrue(drawn.texts.containsValue("21"));
		drawn = withPreferences(activity, true, true);
		// Mono drops the type colour to black but keeps the dashed style. The names setting adds
		// the train name to the number.
		assertTrue(trainLines(drawn, express).get(0).startsWith("ff000000 dashed"));
		assertTrue(drawn.texts.containsValue("21 Arrow "));
	}
}
