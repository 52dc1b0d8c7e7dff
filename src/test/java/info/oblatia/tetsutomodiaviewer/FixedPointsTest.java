/*
 * Drives the app through Robolectric to check the fixed-point screens, which are reached from
 * drawer row 4. The helpers open sample.dia, save it as sample.ttd, reopen that file, then look up
 * and click views on whichever fragment holds the "FIXEDPOINTSELECT" tag. The first test inserts,
 * edits, saves, reloads and deletes a point, and checks the route's stops, positions, train times
 * and dirty flag after each step. The second test checks when the Add button is enabled, and the
 * third calls insertStop directly on a loop line written to disk.
 */
package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fixed points (level 40+): drawer row 4, FixedPointSelectFragment, FixedPointSettingFragment. */
@RunWith(RobolectricTestRunner.class)
public class FixedPointsTest {
	/** sample.dia opened, saved as sample.ttd through drawer row 2 (Save as), and that .ttd reopened. */
	static File openTtd(MainActivity activity) throws Exception {
		// Save as (row 2) needs a loaded timetable, so the .dia file is opened first.
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.dia"));
		drawer(activity).performItemClick(null, 2, 2);
		// The condition is already true, so this only lets the wait step run before the newest
		// dialog is looked up.
		AppDriver.waitFor(() -> true);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.saveas_edit)).setText("sample");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The saved file is expected in the activity's data path, with ".ttd" added to the typed
		// name.
		File ttd = new File(activity.getDataPath(), "sample.ttd");
		AppDriver.waitFor(ttd::exists);
		// Reopening means the route under test was read from the .ttd file and not from the .dia
		// file.
		reopen(activity, ttd);
		return ttd;
	}

	static void reopen(MainActivity activity, File file) {
		// The current file is closed through the options menu before the next one is picked.
		shadowOf(activity).clickMenuItem(R.id.menuItemClose);
		AppDriver.waitFor(() -> true);
		AppDriver.pickLocalFile(activity, file);
	}

	static ListView drawer(MainActivity activity) {
		return (ListView) AppDriver.timetable(activity).getView().findViewById(R.id.left_drawer);
	}

	static View screen(MainActivity activity) {
		AppDriver.waitFor(() -> true);
		// The select and setting screens both use this tag, so the view returned is whichever of
		// the two is showing.
		return activity.getSupportFragmentManager().findFragmentByTag("FIXEDPOINTSELECT").getView();
	}

	/** Runs the edit task and waits for the list to come back. */
	static ListView click(MainActivity activity, View v, int id) {
		v.findViewById(id).performClick();
		// The setting screen holds the same tag until the edit finishes, so the wait checks the
		// fragment's class and not just the tag.
		AppDriver.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FIXEDPOINTSELECT") instanceof FixedPointSelectFragment);
		return (ListView) screen(activity).findViewById(R.id.list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int i) {
		// A fresh row view is built from the adapter, with no recycled view, so its text matches
		// the adapter's current data.
		return text(list.getAdapter().getView(i, null, list), R.id.text1);
	}

	@Test
	public void fixedPointInsertedMovedSavedAndDeleted() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		File ttd = openTtd(activity);
		StationTimeTable route = AppDriver.timetable(activity).getDiaData();
		// Kept so the test can confirm after the delete that the slot count is back to its
		// starting value.
		int rows = route.totalSlots;
		drawer(activity).performItemClick(null, 4, 4);
		View v = screen(activity);
		// sample.dia has no fixed points yet.
		assertEquals(0, ((ListView) v.findViewById(R.id.list)).getCount());

		v.findViewById(R.id.fixedpoint_select_insert).performClick();
		v = screen(activity);
		assertEquals("Alpha", text(v, R.id.fixedpoint_setting_start_station));
		assertEquals("Beta", text(v, R.id.fixedpoint_setting_end_station));
		((EditText) v.findViewById(R.id.fixedpoint_setting_edit)).setText("Signal");
		((SeekBar) v.findViewById(R.id.fixedpoint_setting_seekbar)).setProgress(40);
		assertEquals("40%", text(v, R.id.fixedpoint_setting_position));
		// Beta's position is read before the insert, because the new point then takes index 1 and
		// Beta moves to index 2.
		int segment = route.stops.get(1).position;
		ListView list = click(activity, v, R.id.fixedpoint_setting_insert);
		assertEquals(1, list.getCount());
		assertEquals("Signal", row(list, 0));
		TrainTimeData point = route.stops.get(1);
		assertEquals("Signal", point.stationName);
		assertTrue(point.isFlag400());
		// The expected position is derived from the seek value; for example, with a segment of
		// 1000 at 40% this gives (400000 + 5) / 1000 = 400.
		assertEquals((40 * segment * 10 + 5) / 1000, point.position);
		assertTrue(route.isDirty());
		// Each train passing between Alpha and Beta gets a time between theirs at the point.
		for (Timetable train : route.displayOutbound) {
			int t = train.stops[1].getDeparture();
			// A negative arrival at stops[2] counts as no arrival there, so only the lower bound
			// is checked in that case.
			assertTrue(train.code + " " + t, train.stops[0].getDeparture() < t && (t < train.stops[2].getArrival() || train.stops[2].getArrival() < 0));
		}

		list.performItemClick(null, 0, 0);
		v = screen(activity);
		assertEquals("Signal", text(v, R.id.fixedpoint_setting_edit));
		((SeekBar) v.findViewById(R.id.fixedpoint_setting_seekbar)).setProgress(75);
		// Moving the seek bar alone is enough to enable Update.
		assertTrue(v.findViewById(R.id.fixedpoint_setting_update).isEnabled());
		((EditText) v.findViewById(R.id.fixedpoint_setting_edit)).setText("Post");
		assertEquals("Post", row(click(activity, v, R.id.fixedpoint_setting_update), 0));
		assertEquals((75 * segment * 10 + 5) / 1000, route.stops.get(1).position);

		screen(activity).findViewById(R.id.fixedpoint_select_cancel).performClick();
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null);
		assertEquals("Post", AppDriver.timetable(activity).getDiaData().stops.get(1).stationName);
		// Row 3 (save) is expected to be enabled because the route has unsaved changes.
		assertTrue(drawer(activity).getAdapter().isEnabled(3));
		drawer(activity).performItemClick(null, 3, 3);
		// The wait ends only when the dirty flag has cleared and the save toast has appeared.
		AppDriver.waitFor(() -> !route.isDirty() && "File saved.".equals(ShadowToast.getTextOfLatestToast()));

		reopen(activity, ttd);
		drawer(activity).performItemClick(null, 4, 4);
		list = (ListView) screen(activity).findViewById(R.id.list);
		assertEquals("Post", row(list, 0));
		list.performItemClick(null, 0, 0);
		list = click(activity, screen(activity), R.id.fixedpoint_setting_delete);
		assertEquals(0, list.getCount());
		// After the reopen, the timetable is a newly loaded object, so it is read again rather
		// than taken from the old route.
		StationTimeTable reloaded = activity.findTimetableFragment().getTimetable();
		// Deleting the point brings the stop count back to 5, with Beta at index 1 again.
		assertEquals(5, reloaded.stops.size());
		assertEquals("Beta", reloaded.stops.get(1).stationName);
		assertEquals(rows, reloaded.totalSlots);
		assertTrue(reloaded.isDirty());
	}

	/** The Add button wants a name no stop has and a point strictly inside the segment; the drum picks the segment. */
	@Test
	public void insertButtonFollowsNameAndPosition() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.dia"));
		drawer(activity).performItemClick(null, 4, 4);
		screen(activity).findViewById(R.id.fixedpoint_select_insert).performClick();
		View v = screen(activity);
		View add = v.findViewById(R.id.fixedpoint_setting_insert);
		SeekBar seek = (SeekBar) v.findViewById(R.id.fixedpoint_setting_seekbar);
		EditText name = (EditText) v.findViewById(R.id.fixedpoint_setting_edit);
		assertFalse(add.isEnabled());
		name.setText("Beta");
		assertFalse(add.isEnabled());
		name.setText("Signal");
		assertTrue(add.isEnabled());
		seek.setProgress(0);
		assertFalse(add.isEnabled());
		seek.setProgress(100);
		assertFalse(add.isEnabled());
		seek.setProgress(50);
		assertTrue(add.isEnabled());
		((DrumSelectorView) v.findViewById(R.id.fixedpoint_setting_stations_scroll)).scrollToPosition(2, true);
		AppDriver.waitFor(() -> true);
		assertEquals("Gamma", text(v, R.id.fixedpoint_setting_start_station));
		assertEquals("Delta", text(v, R.id.fixedpoint_setting_end_station));
		v.findViewById(R.id.fixedpoint_setting_cancel).performClick();
		v = screen(activity);
		// Cancelling the setting screen inserts nothing.
		assertEquals(0, ((ListView) v.findViewById(R.id.list)).getCount());
		assertEquals(5, activity.findTimetableFragment().getTimetable().stops.size());
		v.findViewById(R.id.fixedpoint_select_cancel).performClick();
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null);
		// Inserting nothing leaves the route clean.
		assertFalse(AppDriver.timetable(activity).getDiaData().isDirty());
	}

	/** A loop line lists Alpha first and last; a point inserted after the first Alpha (as FixedPointTask does). */
	@Test
	public void pointInsertedAfterAStopKeepsItsLinkAndTheTrainsFirstStop() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		File loop = new File(activity.getDataPath(), "loop.dia");
		// The text uses "|" for line breaks, which are turned into CRLF and encoded as Shift_JIS
		// to match the file format.
		Files.write(loop.toPath(), "[WinDIA]|Loop|[駅]|p,Alpha|,Beta|,Gamma|p,Alpha|[下り]|0,101,,,600,610,620,630/|[上り]|0,102,,,700/,710,720,730|"
				.replace("|", "\r\n").getBytes("Shift_JIS"));
		AppDriver.pickLocalFile(activity, loop);
		StationTimeTable route = AppDriver.timetable(activity).getDiaData();
		// The point is inserted after stop 0, so the last Alpha moves from index 3 to index 4.
		route.insertStop("Signal", 0, 60);
		// The first Alpha's link now points at the shifted last Alpha.
		assertEquals(4, route.stops.get(0).index);
		assertEquals(0, route.stops.get(4).index);
		assertEquals(0, route.selectedOutbound.get(0).index);
		// The inbound train starts at the last stop, so its first-stop index follows that stop to
		// 4.
		assertEquals(4, route.selectedInbound.get(0).index);
	}
}
