/*
 * Robolectric tests that start MainActivity through AppDriver and check the first start's EULA,
 * the front screen at trial and paid levels, the recent-file history, preferences, the About and
 * activation menu, leaving with Back, and the navigation drawer. The helpers read what a user
 * sees: menu items from the toolbar, the URL a dialog's WebView loaded, and list rows rendered
 * from the adapter. After an action they call AppDriver.waitFor with a condition that is always
 * true before reading the screen again. Open and close go through the same buttons and menu items
 * a user would use.
 */
package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import info.oblatia.tetsutomodiaviewer.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The first start, the front screen and what its menu and list lead to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The action bar's options menu, as the fragments filled it. */
	static Menu menu(Activity activity) {
		// Called before reading, so the menu reflects the fragments' latest changes.
		AppDriver.waitFor(() -> true);
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
	}

	static void clickMenu(Activity activity, int id) {
		assertTrue("menu item shown", menu(activity).findItem(id).isVisible());
		// Runs the item as a tap would, without opening the overflow.
		menu(activity).performIdentifierAction(id, 0);
		AppDriver.waitFor(() -> true);
	}

	static Fragment tagged(MainActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Depth-first search that returns the first view of the type in child order, or null when
	 * there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	/** The URL the dialog fragment's WebView loaded. */
	static String page(MainActivity activity, String tag) {
		Dialog dialog = ((DialogFragment) tagged(activity, tag)).getDialog();
		assertTrue(dialog.isShowing());
		// Fails unless the dialog is showing, then finds its WebView inside the decor view.
		return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	/** The front screen's list rows as shown: the name, then the title line when it shows. */
	static List<String> rows(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView content = (TextView) row.findViewById(R.id.text_file_content);
			String name = ((TextView) row.findViewById(R.id.text_file_name)).getText().toString();
			// A row reads "name|title" when its title line shows, for example "old.ttz|Old Line",
			// and just the name otherwise.
			out.add(content.getVisibility() == View.VISIBLE ? name + "|" + content.getText() : name);
		}
		return out;
	}

	static void clickRow(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.waitFor(() -> true);
	}

	/** Opens a sample file through the front screen's open button and waits for its timetable. */
	static void open(MainActivity activity, File file) {
		AppDriver.pickLocalFile(activity, file);
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null && AppDriver.timetable(activity).getDiaData() != null);
	}

	static void close(MainActivity activity) {
		clickMenu(activity, R.id.menuItemClose);
		// The front screen's open button coming back shows that the file has closed.
		AppDriver.waitFor(() -> activity.findViewById(R.id.open_button) != null);
	}

	static int visibility(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void firstStartShowsEulaDeclineFinishesAcceptOpensFrontFromThenOn() {
		// The unpaid state makes the level the trial one.
		IabHelper.setPaidForTest(false);
		MainActivity declined = AppDriver.launch().get();
		assertEquals("file:///android_asset/eula.html", page(declined, "EULA"));
		// The main fragment container is absent while the EULA is pending.
		assertNull(declined.findViewById(R.id.fragment_container));
		AppDriver.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());
		// Declining stores nothing, so the next launch asks again.
		assertFalse(prefs().contains("eula2Accepted"));

		MainActivity accepted = AppDriver.accept(AppDriver.launch().get());
		assertTrue(prefs().getBoolean("eula2Accepted", false));
		assertTrue(tagged(accepted, "FRONT") instanceof FrontFragment);
		assertNull(tagged(accepted, "EULA"));
		assertEquals("trial level as computed", 20, MainActivity.getLevel());

		// The third launch skips the EULA and goes straight to the resumed front fragment.
		MainActivity next = AppDriver.launch().get();
		assertNull(tagged(next, "EULA"));
		assertTrue(tagged(next, "FRONT").isResumed());
		assertEquals(20, MainActivity.getLevel());
	}

	@Test
	public void frontScreenAtTrialLevelShowsItsButtonsRowsAndMenu() {
		MainActivity trial = AppDriver.startAccepted();
		assertEquals(View.VISIBLE, visibility(trial, R.id.open_button));
		// At the trial level the mode-2 button is hidden while the ad button shows.
		assertEquals(View.GONE, visibility(trial, R.id.dropbox_button));
		assertEquals(View.VISIBLE, visibility(trial, R.id.download_button));
		assertEquals(View.VISIBLE, visibility(trial, R.id.ads_button));
		// With no history, only the two shortcut rows are listed.
		assertEquals(Arrays.asList(str(R.string.open_button), str(R.string.button_favorite)), rows(trial));
		Menu menu = menu(trial);
		assertFalse(menu.findItem(R.id.menuItemPreference).isVisible());
		assertFalse(menu.findItem(R.id.menuItemOpenFile).isVisible());
		assertFalse(menu.findItem(R.id.menuItemActivation).isVisible());
		assertTrue(menu.findItem(R.id.menuItemHistoryClear).isVisible());

		clickRow(trial, 1);
		IntentForResult started = shadowOf(trial).getNextStartedActivityForResult();
		assertEquals(FileSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1119, started.requestCode);
		// Row 1, the favourites shortcut, starts the selector with mode 1 and request code 1119.
		assertEquals("favourites row opens the selector on favourites", 1, started.intent.getIntExtra("mode", -1));
	}

	@Test
	public void recentHistoryListsFilesNewestFirstReopensAndClears() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		File dia = AppDriver.dataFile(activity, "sample.dia");
		File second = new File(dia.getParent(), "second.dia");
		// A copy of the same data, so both history rows carry the same title under different
		// names.
		java.nio.file.Files.copy(dia.toPath(), second.toPath());
		open(activity, dia);
		String diaTitle = AppDriver.timetable(activity).getDiaData().subtitle;
		close(activity);
		open(activity, second);
		close(activity);
		List<String> shortcuts = Arrays.asList(str(R.string.open_button), str(R.string.button_favorite));
		List<String> expected = new ArrayList<>(shortcuts);
		// Rows 0 and 1 are shortcuts, followed by history with the newest first: second.dia, then
		// sample.dia.
		expected.addAll(Arrays.asList("second.dia|" + diaTitle, "sample.dia|" + diaTitle));
		assertEquals(expected, rows(activity));
		StartApp.capture(activity, "7-front-history");

		// Row 3 is sample.dia, the older history entry.
		clickRow(activity, 3);
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null && AppDriver.timetable(activity).getDiaData() != null);
		// stationName holds the path the file was opened from.
		assertEquals(dia.getPath(), AppDriver.timetable(activity).getDiaData().stationName);
		close(activity);
		assertEquals("a reopened history row keeps its place (only new opens are recorded)", expected, rows(activity));

		clickMenu(activity, R.id.menuItemHistoryClear);
		// Clearing asks first through a ConfirmDialogFragment tagged FileHistoryDelete.
		assertTrue(tagged(activity, "FRONT").getChildFragmentManager().findFragmentByTag("FileHistoryDelete") instanceof ConfirmDialogFragment);
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(shortcuts, rows(activity));
		// Clearing also removes the stored history keys from preferences.
		assertFalse(prefs().contains("HISTORY_PATH00"));
	}

	/** A history file of a kind the app does not open (.ttz) shows its name and title. */
	@Test
	public void historyRowOfAnotherKindShowsNameAndTitle() throws Exception {
		File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.ttz");
		old.createNewFile();
		// Adds the entry straight to the history. It appears as row 2, after the two shortcuts.
		new HistoryManager(15, prefs()).add("Old Line", old.getPath(), prefs());
		assertEquals("old.ttz|Old Line", rows(AppDriver.startAccepted()).get(2));
	}

	@Test
	public void historyKeepsFifteenNewestWithoutDuplicates() throws Exception {
		SharedPreferences prefs = prefs();
		HistoryManager history = new HistoryManager(15, prefs);
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Sixteen adds into a history of 15 drop t0, leaving t1 as the oldest entry at index 14.
		for (int i = 0; i < 16; i++) {
			File f = new File(dir, "f" + i + ".dia");
			f.createNewFile();
			history.add("t" + i, f.getPath(), prefs);
		}
		assertEquals("t1", history.getEntry(14).title);
		// Re-adding f3 moves it to the top under its new title "again" and removes its old place.
		// The list then runs "again", t15 down to t4, then t2, with t1 still last.
		history.add("again", new File(dir, "f3.dia").getPath(), prefs);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 14; i++) titles.add(history.getEntry(i).title);
		assertEquals("newest first, the oldest dropped, a reopened file moved up", Arrays.asList("again", "t15", "t14", "t13", "t12", "t11", "t10", "t9", "t8", "t7", "t6", "t5", "t4", "t2"), titles);
		// A new HistoryManager reads the same order back from preferences.
		HistoryManager reloaded = new HistoryManager(15, prefs);
		assertEquals("again", reloaded.getEntry(0).title);
		assertEquals("t2", reloaded.getEntry(13).title);
	}

	@Test
	public void preferencesShowTheLevelsScreenAndChangesApplyOnReturn() throws Exception {
		MainActivity activity = AppDriver.startPaid();
		open(activity, AppDriver.dataFile(activity, "sample.dia"));
		StationTimeTable table = AppDriver.timetable(activity).getDiaData();
		DiagramView diagram = (DiagramView) activity.findViewById(R.id.diagram_view);
		// The up-row count at stop 2 before arrivals are switched on.
		int gammaRows = ((TrainTimeData) table.stops.get(2)).upRows[0].size();
		clickMenu(activity, R.id.menuItemPreference);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1121, started.requestCode);
		Preferences screen = Robolectric.buildActivity(Preferences.class, started.intent).setup().get();
		assertNotNull(screen.findPreference("stationtimetable_pass"));
		((CheckBoxPreference) screen.findPreference("is_black")).setChecked(true);
		((CheckBoxPreference) screen.findPreference("stationtimetable_arrival")).setChecked(true);
		// Even a cancelled result makes the activity apply the changed settings.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// Rebuilding ends when the UPDATETIMETABLE fragment is gone.
		AppDriver.waitFor(() -> tagged(activity, "UPDATETIMETABLE") == null);
		assertEquals(android.graphics.Color.BLACK, ((android.graphics.drawable.ColorDrawable) diagram.getBackground()).getColor());
		// Switching on arrivals adds three rows at stop 2.
		assertEquals("arrivals added to the station timetable", gammaRows + 3, ((TrainTimeData) table.stops.get(2)).upRows[0].size());

		// With mode2 set to 30 the screen drops stationtimetable_pass and adds dropbox_button;
		// with 20 it drops dropbox_button but keeps is_black.
		Intent ads = new Intent(started.intent).putExtra("mode2", 30);
		Preferences adsScreen = Robolectric.buildActivity(Preferences.class, ads).setup().get();
		assertNull(adsScreen.findPreference("stationtimetable_pass"));
		assertNotNull(adsScreen.findPreference("dropbox_button"));
		Preferences trialScreen = Robolectric.buildActivity(Preferences.class, new Intent(ads).putExtra("mode2", 20)).setup().get();
		assertNull(trialScreen.findPreference("dropbox_button"));
		assertNotNull(trialScreen.findPreference("is_black"));
	}

	@Test
	public void aboutShowsPageAndFiveTapsInARowShowActivation() {
		IabHelper.setPaidForTest(false);
		ActivityController<MainActivity> controller = AppDriver.launch();
		MainActivity activity = AppDriver.accept(controller.get());
		// Four About clicks leave Activation hidden.
		for (int i = 0; i < 4; i++) {
			clickMenu(activity, R.id.menuItemAbout);
			assertEquals("file:///android_asset/about.html", page(activity, "ABOUTDIALOG"));
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		}
		assertFalse(menu(activity).findItem(R.id.menuItemActivation).isVisible());
		// The pause resets the tap count, so four more clicks are still not enough and only a
		// fifth in a row shows Activation.
		controller.pause().resume();
		for (int i = 0; i < 4; i++) {
			clickMenu(activity, R.id.menuItemAbout);
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		}
		assertFalse("a pause starts the count again", menu(activity).findItem(R.id.menuItemActivation).isVisible());
		clickMenu(activity, R.id.menuItemAbout);
		assertTrue(menu(activity).findItem(R.id.menuItemActivation).isVisible());
	}

	@Test
	public void firstBackShowsExitToastSecondLeaves() {
		MainActivity activity = AppDriver.startAccepted();
		// The first Back, sent as a down and up pair, only shows the exit toast.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paidFrontScreenThenDrawerRowsOpenTheMenuAndTheFixedPointList() throws Exception {
		// Set before the start, so the paid front screen shows the third shortcut button and its
		// row.
		prefs().edit().putBoolean("dropbox_button", true).commit();
		MainActivity activity = AppDriver.startPaid();
		assertEquals(50, MainActivity.getLevel());
		assertNull("front screen without ads", activity.findViewById(R.id.ads_button));
		assertEquals(View.VISIBLE, visibility(activity, R.id.dropbox_button));
		assertEquals(Arrays.asList(str(R.string.open_button), str(R.string.button_favorite), str(R.string.button_dropbox)), rows(activity));
		assertTrue(menu(activity).findItem(R.id.menuItemPreference).isVisible());
		clickRow(activity, 2);
		// Row 2, the third shortcut, starts the selector with mode 2.
		assertEquals("Dropbox row", 2, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("mode", -1));

		open(activity, AppDriver.dataFile(activity, "sample.dia"));
		// The action bar's home button opens the drawer; its row "Menu" shows the screen's overflow items.
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
		// The toolbar's home button is its ImageButton child, and clicking it opens the drawer.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		TimetablePagesTest.frames(toolbar);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertTrue(drawer.isShown());
		// Drawer row 1 opens the action bar's overflow menu.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		AppDriver.waitFor(() -> true);
		assertTrue("options menu open", toolbar.isOverflowMenuShowing());
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The overflow list lives in the most recently added window.
		ListView overflow = find(windows.get(windows.size() - 1), ListView.class);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < overflow.getAdapter().getCount(); i++)
			titles.add(((MenuItem) overflow.getAdapter().getItem(i)).getTitle().toString());
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList(str(R.string.menu_selectdia), str(R.string.menu_about))));
		int about = titles.indexOf(str(R.string.menu_about));
		overflow.performItemClick(overflow.getAdapter().getView(about, null, overflow), about, about);
		AppDriver.waitFor(() -> true);
		assertEquals("file:///android_asset/about.html", page(activity, "ABOUTDIALOG"));
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Drawer row 4 opens FixedPointSelectFragment with its insert control.
		drawer.performItemClick(drawer.getChildAt(4), 4, 4);
		AppDriver.waitFor(() -> true);
		assertTrue(tagged(activity, "FIXEDPOINTSELECT") instanceof FixedPointSelectFragment);
		assertNotNull(activity.findViewById(R.id.fixedpoint_select_insert));
	}
}
