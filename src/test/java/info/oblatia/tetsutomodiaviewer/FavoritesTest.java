/*
 * Tests favourites in the paid app: saving one from the timetable drawer's row 0, reopening it
 * from the selector's favourites tab and from the front list, deleting it, and the rules for empty
 * names, missing files and Dropbox files. Each test starts through AppDriver.startPaid and opens
 * sample.dia from the data folder. Favourites are files in getFavoritesPath() that FavoriteEntry
 * reads back. favouritesTab closes the timetable, clicks the front list's row 1, builds the
 * selector from the captured intent and waits until FavoriteFragment.loadTask is null, so its list
 * is filled before it is read. Any pick made there must be passed back with receiveResult.
 */
package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Favourites (level 40+): drawer row 0 and FavoriteDialog; the favourites tab; the row's delete button. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	static ListView drawer(MainActivity activity) {
		// The drawer is looked up inside the timetable fragment's view, so a timetable must
		// already be shown.
		return (ListView) AppDriver.timetable(activity).getView().findViewById(R.id.left_drawer);
	}

	/** Drawer row 0, the name typed, Add. */
	static void addFavourite(MainActivity activity, String name) {
		drawer(activity).performItemClick(null, 0, 0);
		AppDriver.waitFor(() -> true);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.favorite_name_edit)).setText(name);
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * radio is the sort condition's id and button the dialog button pressed; in
	 * favouriteReopensWithItsSettings, sort_trainnum with the neutral button and the filter give
	 * 103 101, and sort_none with the positive button restores file order 101 201 103 203.
	 */
	static void sort(MainActivity activity, int radio, int button) {
		shadowOf(activity).clickMenuItem(R.id.menuItemSort);
		AppDriver.waitFor(() -> true);
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sort_condition)).check(radio);
		AppDriver.clickDialogButton(button);
		AppDriver.waitFor(() -> true);
	}

	static String outbound(MainActivity activity) {
		StringBuilder b = new StringBuilder();
		// Train codes of the shown outbound list, joined by spaces; trim drops the trailing one.
		for (Timetable t : AppDriver.timetable(activity).getDiaData().displayOutbound) b.append(t.code).append(' ');
		return b.toString().trim();
	}

	static int page(MainActivity activity) {
		// The pager's current page; the tests expect 1 after the diagram tab is chosen.
		return ((OblaTiaViewPager) AppDriver.timetable(activity).getView().findViewById(R.id.pager)).getCurrentItem();
	}

	static DiagramView diagram(MainActivity activity) {
		return (DiagramView) AppDriver.timetable(activity).getView().findViewById(R.id.diagram_view);
	}

	/** The front list's Favorites row opens the file selector on its favourites tab. */
	static FileSelectorActivity favouritesTab(MainActivity activity, Intent[] started) {
		// Closing the timetable returns to the front screen, whose list holds the Favorites row.
		shadowOf(activity).clickMenuItem(R.id.menuItemClose);
		AppDriver.waitFor(() -> true);
		ListView front = (ListView) activity.findViewById(R.id.list);
		// Row 1 must have kind 98 before it is clicked, so a change in the front list's layout
		// fails here and not on a wrong click.
		assertEquals(98, ((FileEntry) front.getItemAtPosition(1)).getKind());
		front.performItemClick(null, 1, 1);
		// The intent goes back through the array, so a caller can later deliver the selector's
		// result to the activity.
		started[0] = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, started[0]).setup().get();
		// A null static loadTask means the favourites have been read into the list.
		AppDriver.waitFor(() -> FavoriteFragment.loadTask == null);
		return selector;
	}

	static String[] row(ListView list, int i) {
		// A fresh row view each call, so the texts come from the adapter and not from a recycled
		// view.
		View row = list.getAdapter().getView(i, null, list);
		return new String[] { ((TextView) row.findViewById(R.id.favorite_name)).getText().toString(),
			((TextView) row.findViewById(R.id.favorite_routename)).getText().toString() };
	}

	@Test
	public void favouriteSavedWithTheViewSettings() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		File dia = AppDriver.dataFile(activity, "sample.dia");
		AppDriver.pickLocalFile(activity, dia);
		AppDriver.timetable(activity).getView().findViewById(R.id.tab_timetable_outbound).performClick();
		drawer(activity).performItemClick(null, 0, 0);
		AppDriver.waitFor(() -> true);
		assertEquals("Sample Line", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.favorite_routename)).getText().toString());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.favorite_name_edit)).setText("Mornings");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Saved to favorites.", ShadowToast.getTextOfLatestToast());
		// Exactly one file is saved per Add.
		File[] saved = new File(activity.getFavoritesPath()).listFiles();
		assertEquals(1, saved.length);
		// The name is 14 digits, an underscore, the timetable's base name and .ttf.
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{14}_sample\\.ttf"));
		FavoriteEntry entry = new FavoriteEntry(saved[0].getPath());
		assertTrue(entry.isOk() && entry.isValid());
		assertEquals("Mornings", entry.getLabel());
		assertEquals("Sample Line", entry.getTitle());
		assertEquals(dia.getPath(), entry.getSettings().diaFile);
		// viewMode 2 is stored after the outbound tab was chosen before saving.
		assertEquals(2, entry.getSettings().viewMode);
	}

	@Test
	public void favouriteReopensWithItsSettings() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.dia"));
		AppDriver.timetable(activity).getView().findViewById(R.id.tab_timetable_outbound).performClick();
		sort(activity, R.id.sort_trainnum, AlertDialog.BUTTON_NEUTRAL);
		// Row 1 of the filter is switched off and confirmed, leaving 103 101 shown.
		TimetableControlsTest.click(TimetableControlsTest.filter(activity, 1), AlertDialog.BUTTON_POSITIVE);
		assertEquals("103 101", outbound(activity));
		diagram(activity).setZoomX(7);
		addFavourite(activity, "Descending");
		// The settings change after saving: file order, no filter, diagram page, another zoom.
		sort(activity, R.id.sort_none, AlertDialog.BUTTON_POSITIVE);
		TimetableControlsTest.click(TimetableControlsTest.filter(activity), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("101 201 103 203", outbound(activity));
		diagram(activity).setZoomX(3);
		AppDriver.timetable(activity).getView().findViewById(R.id.tab_diagram).performClick();

		// Filled by favouritesTab with the selector's intent, needed for receiveResult.
		Intent[] started = new Intent[1];
		FileSelectorActivity selector = favouritesTab(activity, started);
		ListView list = (ListView) selector.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		// The row shows the label typed and the route title read from the timetable.
		assertEquals("Descending/Sample Line", String.join("/", row(list, 0)));
		list.performItemClick(null, 0, 0);
		assertTrue(selector.isFinishing());
		shadowOf(activity).receiveResult(started[0], shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null);
		// Page, order and zoom are those saved, not the ones in effect when the selector was
		// opened.
		assertEquals(1, page(activity));
		assertEquals("103 101", outbound(activity));
		assertEquals(7, diagram(activity).getZoomX());
		AlertDialog filter = TimetableControlsTest.filter(activity);
		// Filter row 1 stays unchecked as saved; the dialog is then cancelled so nothing changes.
		assertFalse(((CheckBox) ((ListView) filter.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.check_box)).isChecked());
		TimetableControlsTest.click(filter, AlertDialog.BUTTON_NEGATIVE);

		// Once opened, the favourite is a row of the front list too, and opens the same way.
		shadowOf(activity).clickMenuItem(R.id.menuItemClose);
		AppDriver.waitFor(() -> true);
		ListView front = (ListView) activity.findViewById(R.id.list);
		FileEntry recent = (FileEntry) front.getItemAtPosition(2);
		// After it is opened, row 2 of the front list is a kind 3 entry whose path lies in the
		// favourites folder.
		assertTrue(recent.path, recent.getKind() == 3 && recent.path.startsWith(activity.getFavoritesPath()));
		front.performItemClick(null, 2, 2);
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null);
		assertEquals(1, page(activity));
		assertEquals("103 101", outbound(activity));
	}

	@Test
	public void favouriteDeletedFromItsRow() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.dia"));
		addFavourite(activity, "Gone soon");
		FileSelectorActivity selector = favouritesTab(activity, new Intent[1]);
		ListView list = (ListView) selector.findViewById(R.id.list);
		// The delete button of a freshly built row view is clicked directly; the list is not
		// scrolled.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
		AppDriver.waitFor(() -> true);
		// The confirmation shows the favourite's label.
		assertEquals("Gone soon", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Confirming starts a new load; waiting for it makes the empty list below final.
		AppDriver.waitFor(() -> FavoriteFragment.loadTask == null);
		assertEquals(0, new File(activity.getFavoritesPath()).list().length);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, selector.findViewById(R.id.empty).getVisibility());
	}

	/** No name saves nothing; a favourite whose file is gone is listed as not found; a Dropbox file cannot be added. */
	@Test
	public void favouriteRules() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		File dia = AppDriver.dataFile(activity, "sample.dia");
		AppDriver.pickLocalFile(activity, dia);
		assertTrue(drawer(activity).getAdapter().isEnabled(0));
		// Counting toasts from zero shows that the empty name produced none.
		ShadowToast.reset();
		addFavourite(activity, "");
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, new File(activity.getFavoritesPath()).list().length);
		addFavourite(activity, "Lost");
		// The favourite now points to a file that no longer exists.
		assertTrue(dia.delete());
		FileSelectorActivity selector = favouritesTab(activity, new Intent[1]);
		// A missing file replaces the route name with "File not found." and keeps the label.
		assertEquals("Lost/File not found.", String.join("/", row((ListView) selector.findViewById(R.id.list), 0)));

		// The file is copied into the data folder again and its size taken for the result extra.
		long size = AppDriver.dataFile(activity, "sample.dia").length();
		// With the root at the data folder, the Dropbox path /sample.dia names the same file.
		System.setProperty("dropbox.root", activity.getDataPath());
		// The static session is set directly, so the Dropbox result below is read without the
		// selector.
		DropboxSession.dropboxApi = new com.dropbox.client2.DropboxAPI<>(new com.dropbox.client2.android.AndroidAuthSession(
				new com.dropbox.client2.session.AppKeyPair("k", "s"), com.dropbox.client2.session.Session.AccessType.DROPBOX,
				new com.dropbox.client2.session.AccessTokenPair("t", "s")));
		try {
			activity.findViewById(R.id.open_button).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
			// Mode 2 with path, filename and size as a string, the extras the Dropbox tab returns.
			shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("mode", 2)
					.putExtra("path", "/sample.dia").putExtra("filename", "sample.dia").putExtra("size", "" + size));
			AppDriver.waitFor(() -> AppDriver.timetable(activity) != null);
			assertEquals(6, AppDriver.timetable(activity).getDiaData().stationId);
			ListView drawer = drawer(activity);
			// For a Dropbox file, the favourite row is disabled and drawn in light grey.
			assertFalse(drawer.getAdapter().isEnabled(0));
			assertEquals(android.graphics.Color.LTGRAY, ((TextView) drawer.getAdapter().getView(0, null, drawer)).getCurrentTextColor());
		} finally {
			// Static session and property are cleared even on failure, so later tests start
			// without them.
			DropboxSession.dropboxApi = null;
			System.clearProperty("dropbox.root");
		}
	}

	/** The selector recreated while the favourites are read: its restored list, shown again by Back, reads them. */
	@Test
	public void favouritesReadAgainAfterRecreationDuringTheScan() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		AppDriver.pickLocalFile(activity, AppDriver.dataFile(activity, "sample.dia"));
		addFavourite(activity, "Kept");
		Intent[] started = new Intent[1];
		// The first selector only serves to capture the favourites-tab intent, and it is finished
		// at once.
		favouritesTab(activity, started).finish();
		// With a paused executor, the favourites scan queues but runs only at runAll.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<FileSelectorActivity> selector = Robolectric.buildActivity(FileSelectorActivity.class, started[0]).setup();
		// Recreation happens while the scan started by setup is still queued.
		selector.recreate();
		background.runAll();
		AppDriver.waitFor(() -> true);
		// Back shows the restored list again; its read is queued on the paused executor and run by
		// the next runAll.
		selector.get().onBackPressed();
		background.runAll();
		AppDriver.waitFor(() -> true);
		assertEquals("Kept/Sample Line", String.join("/", row((ListView) selector.get().findViewById(R.id.list), 0)));
	}
}
