/*
 * Drives opening, saving, closing and reopening timetables through MainActivity and the file
 * selector, then checks the StationTimeTable shown. Files are placed in or written to
 * activity.getDataPath(). openThroughSelector starts the selector from the front button or the
 * menu, clicks a row by name, passes the result back and waits for a timetable or an error dialog.
 * describe turns a table into one comparable string, saveAs saves through drawer row 2, and
 * clickDrawerRow, shown and waitForToast are the shared steps; in these tests, row 3 is Save.
 * Several tests use a paused executor to hold background loads across recreation or teardown.
 */
package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import info.oblatia.tetsutomodiaviewer.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Opening timetable files through the file selector, Save As / Save, reopening at start, Close, Select dia. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {

	/** The front open button starts the selector; its local tab's row NAME is clicked and its result goes back. */
	static FileBrowserEntry openThroughSelector(MainActivity activity, String name) {
		// The front button exists only on the front screen; once a timetable is shown, the menu
		// item opens the selector.
		if (AppDriver.timetable(activity) == null) activity.findViewById(R.id.open_button).performClick();
		else shadowOf(activity).clickMenuItem(R.id.menuItemOpenFile);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<FileSelectorActivity> c = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		// The index of the last row named NAME is kept, and -1 means no such row, which fails the
		// next assertion.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FileBrowserEntry) list.getAdapter().getItem(i)).getName())) row = i;
		}
		assertTrue("row " + name, row >= 0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// A file click must finish the selector with its result set.
		assertTrue(c.get().isFinishing());
		// The shadow is taken before teardown so the result can still be read afterwards.
		ShadowActivity s = shadowOf(c.get());
		c.pause().stop().destroy();
		shadowOf(activity).receiveResult(intent, s.getResultCode(), s.getResultIntent());
		// The error dialog counts too, so a bad file does not wait forever; if a timetable is
		// already shown, this returns at once, and callers opening a second file wait again.
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null
				|| ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Returns the clicked entry so callers can check its listed detail.
		return (FileBrowserEntry) list.getAdapter().getItem(row);
	}

	/** Stations, then each train of the selected table: number and times at every station. */
	static String describe(StationTimeTable t) {
		StringBuilder b = new StringBuilder();
		// Each station name ends with a comma; then "|" starts the outbound list and again the
		// inbound one, and each train is code, colon and arrival/departure pairs in seconds, such
		// as 101:21600/21600 for 6:00.
		for (TrainTimeData s : t.stops) b.append(s.stationName).append(',');
		for (List<Timetable> trains : List.of(t.selectedOutbound, t.selectedInbound)) {
			b.append('|');
			for (Timetable train : trains) {
				b.append(train.code).append(':');
				for (StopTime st : train.stops) b.append(st.getArrival()).append('/').append(st.getDeparture()).append(' ');
			}
		}
		return b.toString();
	}

	static StationTimeTable shown(MainActivity activity) {
		TimetableFragment f = AppDriver.timetable(activity);
		return f == null ? null : f.getDiaData();
	}

	static void clickDrawerRow(MainActivity activity, int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// A disabled row fails the test instead of being clicked.
		assertTrue("row " + row + " enabled", drawer.getAdapter().isEnabled(row));
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		AppDriver.waitFor(() -> true);
	}

	static void waitForToast(String text) {
		// Returns once the latest toast has exactly this text.
		AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void opensDiaAndOudFromSelector() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		// The file must be in the data folder before the selector is opened, as it lists that
		// folder.
		AppDriver.dataFile(activity, "sample.dia");
		openThroughSelector(activity, "sample.dia");
		StationTimeTable dia = shown(activity);
		assertEquals(FileFormat.WinDIA, dia.currentTable);
		assertEquals("Sample Line", dia.currentName);
		assertEquals(5, dia.stops.size());
		assertEquals(4, dia.selectedOutbound.size());
		assertEquals(3, dia.selectedInbound.size());

		AppDriver.dataFile(activity, "sample.oud");
		// the row's second line, also the load's title, is the whole route name
		assertEquals("Oud Line", openThroughSelector(activity, "sample.oud").getDetail());
		// The earlier timetable already satisfied openThroughSelector's wait, so this waits for
		// the new one.
		AppDriver.waitFor(() -> shown(activity) != null && shown(activity) != dia);
		StationTimeTable oud = shown(activity);
		assertEquals(FileFormat.OuDia, oud.currentTable);
		assertEquals("Oud Line", oud.subtitle);
		// Twenty-three characters cover the three station names and the first outbound train's
		// code.
		assertEquals("North,Middle,South,|11:", describe(oud).substring(0, 23));
		assertEquals(2, oud.selectedOutbound.size());
		assertEquals(2, oud.selectedInbound.size());
	}

	@Test
	public void diaWithOneLineStyleAndDepartureOnlyFieldsOpens() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		File file = new File(activity.getDataPath(), "short.dia");
		// "|" stands for each line break and becomes CRLF, and the text is encoded in Shift_JIS:
		// three stations, two outbound trains with types 0 and 1, and one inbound train.
		Files.write(file.toPath(), ("[WinDIA]|Short Line|[駅]|p,Alpha|,Beta|p,Gamma|[線種]|LINES=4|[下り]|0,101,,,600,/610,620/"
				+ "|1,201,,,700,/710,720/|[上り]|0,102,,,650/,/640,630|").replace("|", "\r\n").getBytes("Shift_JIS"));
		AppDriver.pickLocalFile(activity, file);
		StationTimeTable t = shown(activity);
		// "/610" is a departure at 6:10 (22200 s), its arrival taken from it.
		assertEquals("Alpha,Beta,Gamma,|101:21600/21600 22200/22200 22800/22800 201:25200/25200 25800/25800 26400/26400 "
				+ "|102:24600/24600 24000/24000 23400/23400 ", describe(t));
		// LINES=4 gives type 0 palette entry 1, green; type 1, left out, is drawn black.
		assertEquals(0xFF00FF00, t.getLineColor(t.selectedOutbound.get(0)));
		assertEquals(0xFF000000, t.getLineColor(t.selectedOutbound.get(1)));
	}

	@Test
	public void fileThatIsNotATimetableShowsErrorDialog() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "notatimetable.dia"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.errmsg_error), shadowOf(dialog).getTitle().toString());
		// Only the message's start is fixed; text may follow it.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(activity.getString(R.string.errmsg_cannotreadfile)));
		assertNull(AppDriver.timetable(activity));
		// The front fragment stays, so the user stays on the front screen.
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRONT"));
		StartApp.capture(activity, "6-notatimetable");
	}

	@Test
	public void saveAsWritesTtdThatOpensAgain() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		saveAs(activity, "sample.dia", "copy");
		String before = describe(shown(activity));
		openThroughSelector(activity, "copy.ttd");
		// Waits for the binary format, since the sample.dia timetable already satisfies
		// openThroughSelector's wait.
		AppDriver.waitFor(() -> shown(activity) != null && shown(activity).currentTable == FileFormat.TetsutomoBin);
		assertEquals(before, describe(shown(activity)));
		assertEquals("Sample Line", shown(activity).currentName);
	}

	@Test
	public void saveOverwritesModifiedTtd() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		// Reopening edit.ttd makes it the file that Save writes to.
		openThroughSelector(activity, saveAs(activity, "sample.dia", "edit").getName());
		StationTimeTable t = shown(activity);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertFalse("unmodified: Save disabled", drawer.getAdapter().isEnabled(3));
		// the edit the fixed-point screen makes (FixedPointTask): mark dirty, insert a fixed point
		t.markDirty();
		// Adds a sixth stop, so the reopened file must list 6 stops.
		t.insertStop("Fixed", 0, 120);
		clickDrawerRow(activity, 3);
		waitForToast(activity.getString(R.string.ttd_saved));
		// The edited state is recorded before reopening, to compare with what was written.
		String after = describe(t);

		openThroughSelector(activity, "edit.ttd");
		AppDriver.waitFor(() -> shown(activity) != null && shown(activity) != t);
		assertEquals(6, shown(activity).stops.size());
		assertEquals(after, describe(shown(activity)));
		// A single file ending in edit.ttd shows that Save replaced the file and did not write a
		// copy.
		assertEquals(1, new File(activity.getDataPath()).list((d, n) -> n.endsWith("edit.ttd")).length);
	}

	@Test
	public void failedSaveLeavesTheChangeUnsaved() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		openThroughSelector(activity, saveAs(activity, "sample.dia", "edit").getName());
		AppDriver.waitFor(() -> shown(activity) != null && shown(activity).currentTable == FileFormat.TetsutomoBin);
		shown(activity).markDirty();
		// the file's folder is gone by the time the user saves
		File folder = new File(activity.getDataPath());
		// The files are deleted first, because File.delete cannot remove a folder that still holds
		// files.
		for (File f : folder.listFiles()) f.delete();
		assertTrue(folder.delete());
		clickDrawerRow(activity, 3);
		waitForToast(activity.getString(R.string.ttd_save_fail));
		// The failed save keeps the table marked modified, so Save stays available.
		assertTrue("still modified: Save enabled", ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().isEnabled(3));
	}

	/** A load that ends after the user has left the app (a good file, then a bad one) leaves the loader idle. */
	@Test
	public void loadEndingAfterTheAppIsLeftLeavesTheLoaderIdle() throws Exception {
		AppDriver.startAccepted();
		// The good file tests the normal end and the bad file the error end, each after the
		// activity is gone.
		for (String name : new String[] {"sample.dia", "notatimetable.dia"}) {
			ActivityController<MainActivity> c = AppDriver.launch();
			TimetableLoaderFragment loader = c.get().findTimetableFragment();
			loader.loadLocalFile(AppDriver.dataFile(c.get(), name).getPath());
			c.get().getSupportFragmentManager().executePendingTransactions();
			// Blocks until the background work is done, so the load's end is the only step left
			// when the activity is destroyed.
			loader.loadTask.get();
			c.pause().stop().destroy();
			// Lets the completion posted after destruction run before the loader is checked.
			AppDriver.waitFor(() -> true);
			assertNull(loader.loadTask);
			assertEquals(0, loader.execState);
		}
	}

	/** Save As's folder rows, recycled: the up row shows no name, a folder gone since the listing its own. */
	@Test
	public void saveAsFolderRowsShowTheirOwnNames() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.dia"));
		File gone = new File(activity.getDataPath(), "gone");
		gone.mkdir();
		clickDrawerRow(activity, 2);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SaveAsDialog")).getDialog();
		ListView list = (ListView) dialog.findViewById(R.id.saveas_directory_list);
		ListAdapter a = list.getAdapter();
		// Item 0 is null for the up row, and item 1 is the folder.
		assertEquals(Arrays.asList(null, gone), Arrays.asList(a.getItem(0), a.getItem(1)));
		// The up row built from a folder row's view must show no name.
		assertEquals("", name(a.getView(0, a.getView(1, null, list), list)));
		gone.delete();
		// A folder deleted since the listing still shows its own name when built from the up row's
		// view.
		assertEquals("gone", name(a.getView(1, a.getView(0, null, list), list)));
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.text_file_name)).getText().toString();
	}

	/** Loads SOURCE and saves it through drawer row 2 as NAME.ttd in the data folder. */
	static File saveAs(MainActivity activity, String source, String name) throws Exception {
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, source));
		File saved = new File(activity.getDataPath(), name + ".ttd");
		// Any earlier copy is removed, so exists() afterwards proves this save wrote it.
		saved.delete();
		clickDrawerRow(activity, 2);
		DialogFragment saveAs = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SaveAsDialog");
		AlertDialog dialog = (AlertDialog) saveAs.getDialog();
		((EditText) dialog.findViewById(R.id.saveas_edit)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save is done only when its toast shows.
		waitForToast(activity.getString(R.string.ttd_saved));
		assertTrue(saved.exists());
		return saved;
	}

	@Test
	public void reopensLastFileAtStartWhenPrivfileIsOn() throws Exception {
		// Unpaid start; reopening at start depends only on the privfile preference.
		IabHelper.setPaidForTest(false);
		ActivityController<MainActivity> first = AppDriver.launch();
		MainActivity activity = AppDriver.accept(first.get());
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.oud"));
		String before = describe(shown(activity));
		first.pause().stop().destroy();
		ActivityController<MainActivity> second = AppDriver.launch();
		AppDriver.waitFor(() -> true);
		// With privfile off, a new start shows the front screen even though a file was open.
		assertNull("privfile off: front screen", AppDriver.timetable(second.get()));

		// the user turns on the preference that reopens the last file
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("privfile", true).commit();
		second.pause().stop().destroy();
		ActivityController<MainActivity> third = AppDriver.launch();
		MainActivity reopened = third.get();
		AppDriver.waitFor(() -> shown(reopened) != null);
		assertEquals(before, describe(shown(reopened)));

		// the file is gone by the next start: the error dialog shows and the file is forgotten
		new File(activity.getDataPath(), "sample.oud").delete();
		third.pause().stop().destroy();
		MainActivity missing = AppDriver.launch().get();
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.errmsg_error),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertNull(AppDriver.timetable(missing));
		// The path is stored as an empty string, not removed.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(missing).getString("DiaFile", null));
	}

	@Test
	public void closeReturnsToFrontScreenAndForgetsTheFile() throws Exception {
		IabHelper.setPaidForTest(false);
		ActivityController<MainActivity> first = AppDriver.launch();
		MainActivity activity = AppDriver.accept(first.get());
		// privfile is on before the file is opened, so only Close can keep it from reopening.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("privfile", true).commit();
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.dia"));
		assertNotNull(AppDriver.timetable(activity));
		shadowOf(activity).clickMenuItem(R.id.menuItemClose);
		AppDriver.waitFor(() -> true);
		assertNull(AppDriver.timetable(activity));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRONT"));
		assertTrue(activity.findViewById(R.id.open_button).isShown());
		// the closed file does not reopen at the next start
		first.pause().stop().destroy();
		MainActivity next = AppDriver.launch().get();
		AppDriver.waitFor(() -> true);
		assertNull(AppDriver.timetable(next));
		assertTrue(next.findViewById(R.id.open_button).isShown());
	}

	@Test
	public void selectDiaSwitchesToAnotherTimetableOfTheFile() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		String oud;
		try (InputStream in = FilesTest.class.getResourceAsStream("/files/sample.oud")) {
			oud = new String(in.readAllBytes(), "Shift_JIS");
		}
		// indexOf finds the first Dia. block and the first KitenJikoku=, and the copy is inserted
		// before the latter, so this relies on that key following the Dia. block in sample.oud.
		int dia = oud.indexOf("Dia.\r\n"), end = oud.indexOf("KitenJikoku=");
		// Renames the copy, changes train number 11 to 91 and sets the first outbound train's
		// Syubetsu to 0.
		String holiday = oud.substring(dia, end).replace("Weekday", "Holiday").replace("=11\r\n", "=91\r\n")
				.replace("Ressya.\r\nHoukou=Kudari\r\nSyubetsu=1", "Ressya.\r\nHoukou=Kudari\r\nSyubetsu=0");
		// a second Dia. node: the first outbound train is 91, the rapid one runs as a local
		File two = new File(activity.getDataPath(), "two.oud");
		Files.write(two.toPath(), (oud.substring(0, end) + holiday + oud.substring(end)).getBytes("Shift_JIS"));
		AppDriver.pickLocalFile(activity, two);
		StationTimeTable t = shown(activity);
		assertEquals("Weekday", t.currentName);

		shadowOf(activity).clickMenuItem(R.id.menuItemSelectDia);
		AppDriver.waitFor(() -> true);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("SelectDiaDialog")).getDialog();
		ListView items = dialog.getListView();
		StartApp.capture(activity, "6-selectdia");
		assertEquals(2, items.getCount());
		// The inserted copy is the second list item.
		assertEquals("Holiday", items.getItemAtPosition(1).toString());
		items.performItemClick(items.getChildAt(1), 1, 1);
		AppDriver.waitFor(() -> true);
		assertFalse(dialog.isShowing());
		// The same StationTimeTable t is switched in place, so the checks use the object taken
		// before the dialog.
		assertEquals("Holiday", t.currentName);
		assertEquals(1, t.getSelectedIndex());
		assertEquals("91", t.selectedOutbound.get(0).code);
		assertEquals(0, t.selectedOutbound.get(1).typeIndex);
	}

	/** A rotation before any file is open leaves opening working; a load the process ended during runs in the restored screen. */
	@Test
	public void recreatedScreenStillLoadsFiles() throws Exception {
		IabHelper.setPaidForTest(false);
		ActivityController<MainActivity> first = AppDriver.launch();
		AppDriver.accept(first.get());
		// Recreated with no file open, then opening must still work on the new instance.
		first.recreate();
		File dia = AppDriver.dataFile(first.get(), "sample.dia");
		AppDriver.pickLocalFile(first.get(), dia);
		assertNotNull(shown(first.get()));
		first.pause().stop().destroy();

		ActivityController<MainActivity> second = AppDriver.launch();
		// The load after the result is queued on this executor and never run.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		second.get().findViewById(R.id.open_button).performClick();
		Intent selector = shadowOf(second.get()).getNextStartedActivityForResult().intent;
		// Mode 0 with the file path is the result a local pick returns.
		shadowOf(second.get()).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("mode", 0).putExtra("filename", dia.getPath()));
		Bundle saved = new Bundle();
		// The saved state is captured while the load is still pending.
		second.pause().stop().saveInstanceState(saved).destroy();
		// the process ends: the load never finishes
		ShadowPausedAsyncTask.overrideExecutor(null);
		MainActivity restored = Robolectric.buildActivity(MainActivity.class, second.getIntent()).setup(saved).get();
		// The restored screen shows the timetable, so the pending load was started again from the
		// saved state.
		AppDriver.waitFor(() -> shown(restored) != null);
	}
}
