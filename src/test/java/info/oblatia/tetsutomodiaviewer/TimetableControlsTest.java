/*
 * Drives MainActivity under Robolectric through AppDriver: each test opens a timetable file, works
 * the sort, filter, search and timetable-choice menus and their dialogs, then checks the result
 * either from what a page draws, captured by the recording canvas Drawn, or from a page's train
 * list. The helpers that act on the screen (menu, click, pick, tab) each wait afterwards until
 * AppDriver reports the app idle, so the assertions that follow see finished work. Dialogs are
 * found by their fragment tags, and private view state such as the selected train is read by
 * reflection.
 */
package info.oblatia.tetsutomodiaviewer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sort, filter, station and train search and the choice of timetable on an open file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimetableControlsTest {
	/** An .oud of two types (Local black solid, Express red dashed bold) and two timetables. */
	static final String TWO_DIAS = ("FileType=OuDia.1.02|Rosen.|Rosenmei=Two Line|Eki.|Ekimei=North|Ekijikokukeisiki=Jikokukeisiki_Hatsu|."
			+ "|Eki.|Ekimei=South|Ekijikokukeisiki=Jikokukeisiki_Hatsu|.|Ressyasyubetsu.|Syubetsumei=Local|DiagramSenColor=00000000|."
			+ "|Ressyasyubetsu.|Syubetsumei=Express|DiagramSenColor=000000FF|DiagramSenStyle=SenStyle_Hasen|DiagramSenIsBold=1|."
			+ "|Dia.|DiaName=Weekday|Kudari." + train(0, "11", "", "600,1;630/") + train(1, "21", "Arrow", "610,1;625/")
			+ "|.|Nobori.|.|.|Dia.|DiaName=Holiday|Kudari." + train(0, "31", "", "900,1;930/") + "|.|Nobori.|.|.|.|KitenJikoku=400|")
			.replace("|", "\r\n");

	/**
	 * Builds one train block for TWO_DIAS, whose pipes later become CRLF; times follows the
	 * leading '1;' of EkiJikoku, so train(0, "11", "", "600,1;630/") yields
	 * EkiJikoku=1;600,1;630/. Houkou is always Kudari, and these trains show on the outbound page.
	 */
	static String train(int type, String code, String name, String times) {
		return "|Ressya.|Houkou=Kudari|Syubetsu=" + type + "|Ressyabangou=" + code + "|Ressyamei=" + name + "|EkiJikoku=1;" + times + "|.";
	}

	static MainActivity open(MainActivity activity, String name) throws Exception {
		File file = new File(activity.getDataPath(), name);
		// Only two.oud is written here, from TWO_DIAS encoded as Shift_JIS; any other name is
		// copied in by AppDriver.dataFile, so the file exists before it is picked.
		if (name.equals("two.oud")) Files.write(file.toPath(), TWO_DIAS.getBytes("Shift_JIS"));
		else AppDriver.dataFile(activity, name);
		AppDriver.pickLocalFile(activity, file);
		// The pages are used only once the timetable fragment exists and holds its parsed data,
		// which this wait checks for.
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null && AppDriver.timetable(activity).getDiaData() != null);
		return activity;
	}

	/**
	 * The action helpers below end here, so each assertion runs only after the app stops reporting
	 * busy.
	 */
	static void idle() { AppDriver.waitFor(() -> !AppDriver.busy()); }

	/**
	 * The result is cast to whatever type the caller assigns it to, so a wrong type fails at that
	 * assignment.
	 */
	static <T> T field(Object object, String name) { return ReflectionHelpers.getField(object, name); }

	static void menu(MainActivity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * Waits until the dialog fragment is attached under its tag, then returns the AlertDialog it
	 * shows; the tag must match the one the app uses.
	 */
	static AlertDialog dialog(MainActivity activity, String tag) {
		AppDriver.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void click(AlertDialog dialog, int button) {
		// A disabled button fails the test here instead of a click that would do nothing.
		assertTrue(dialog.getButton(button).isEnabled());
		dialog.getButton(button).performClick();
		idle();
	}

	static void pick(ListView list, int row) {
		// getChildAt counts only rows laid out on screen, so row must be visible; the row number
		// also serves as the item id.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
	}

	static void tab(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Records what a view draws: lines (colour, style, width, ends) and texts by place. */
	static class Drawn extends Canvas {
		/**
		 * Each line as hex colour, solid or dashed (whether the paint has a path effect), stroke
		 * width and both end points.
		 */
		final List<String> lines = new ArrayList<>();
		final TreeMap<Float, String> texts = new TreeMap<>();

		Drawn(View view) {
			// Drawing happens in the constructor, into a bitmap the size of the view, so the view
			// must already be laid out with non-zero size.
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(this);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
			lines.add(Integer.toHexString(p.getColor()) + (p.getPathEffect() == null ? " solid " : " dashed ")
					+ p.getStrokeWidth() + " " + x0 + " " + y0 + " " + x1 + " " + y1);
		}

		@Override
		public void drawText(String text, float x, float y, Paint p) {
			// The key orders by x, then by y: (10, 300) gives 10.03, (10, 500) 10.05 and (11, 0)
			// 11.0, so values run left to right while y stays under 10000; a second text at the
			// same point replaces the first.
			texts.put(x + y / 10000f, text);
		}
	}

	/**
	 * The train numbers the tests look for; shown keeps only drawn texts found in this list and
	 * drops all other labels.
	 */
	static final List<String> ALL = asList("101", "201", "103", "203", "102", "202", "104", "11", "21", "31");

	/** Train numbers as a timetable page draws them, left to right. */
	static List<String> shown(MainActivity activity, int viewId) {
		List<String> out = new ArrayList<>();
		for (String text : new Drawn(activity.findViewById(viewId)).texts.values()) if (ALL.contains(text)) out.add(text);
		return out;
	}

	static List<String> codes(List<?> trains) {
		List<String> out = new ArrayList<>();
		// Station page entries are GridPositions wrapping a train and are unwrapped; lists such as
		// displayOutbound hold Timetables directly; anything else fails the cast.
		for (Object t : trains) out.add(((Timetable) (t instanceof GridPosition ? ((GridPosition) t).getTimetable() : t)).code);
		return out;
	}

	static List<String> station(MainActivity activity) {
		return codes(((StationTimeTableView) activity.findViewById(R.id.station_view)).getTrainArray());
	}

	/**
	 * Opens the sort dialog and selects the key; the caller then presses OK for ascending or the
	 * neutral button, which reverses.
	 */
	static AlertDialog sortDialog(MainActivity activity, int key) {
		menu(activity, R.id.menuItemSort);
		AlertDialog sort = dialog(activity, "SortDialog");
		((RadioGroup) sort.findViewById(R.id.sort_condition)).check(key);
		return sort;
	}

	@Test
	public void sortShowsTrainsInOrder() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		tab(activity, R.id.tab_timetable_outbound);
		assertEquals(asList("101", "201", "103", "203"), shown(activity, R.id.outbound_view));
		// Time at Epsilon (drum position 4), arrival, OK: ascending.
		AlertDialog sort = sortDialog(activity, R.id.sort_station);
		((DrumSelectorView) sort.findViewById(R.id.sort_stations_scroll)).scrollToPosition(4, false);
		((RadioGroup) sort.findViewById(R.id.sort_direction)).check(R.id.sort_arrival);
		click(sort, AlertDialog.BUTTON_POSITIVE);
		// 201 reaches Epsilon before 101 and 203 before 103, so ascending arrival there swaps each
		// pair.
		assertEquals(asList("201", "101", "203", "103"), shown(activity, R.id.outbound_view));
		assertEquals(asList("102", "202", "104"), shown(activity, R.id.inbound_view));
		// A key sorts the order shown, so equal keys keep it: type (Local, Rapid) Reverse.
		click(sortDialog(activity, R.id.sort_trainclass), AlertDialog.BUTTON_NEUTRAL);
		// From 201, 101, 203, 103, reversing by type puts Rapid first, and within each type the
		// previous order stays: 201 before 203, 101 before 103.
		assertEquals(asList("201", "203", "101", "103"), shown(activity, R.id.outbound_view));
		click(sortDialog(activity, R.id.sort_trainnum), AlertDialog.BUTTON_NEUTRAL);
		// Reversed by number: 203, 201, 103, 101 outbound and 202, 104, 102 inbound.
		assertEquals(asList("203", "201", "103", "101"), shown(activity, R.id.outbound_view));
		assertEquals(asList("202", "104", "102"), shown(activity, R.id.inbound_view));
		click(sortDialog(activity, R.id.sort_trainname), AlertDialog.BUTTON_POSITIVE);
		// Ascending by name from 203, 201, 103, 101: 203 and 201 sort after 103 and 101, and each
		// pair keeps its previous order.
		assertEquals(asList("103", "101", "203", "201"), shown(activity, R.id.outbound_view));
		click(sortDialog(activity, R.id.sort_none), AlertDialog.BUTTON_POSITIVE);
		assertEquals(asList("101", "201", "103", "203"), shown(activity, R.id.outbound_view));
	}

	/**
	 * Clicks the check box of each given row, unchecking a type that starts checked; with no rows
	 * the dialog opens unchanged, ready for the neutral reset button.
	 */
	static AlertDialog filter(MainActivity activity, int... uncheck) {
		menu(activity, R.id.menuItemFilter);
		AlertDialog filter = dialog(activity, "FilterDialog");
		ListView types = (ListView) filter.findViewById(R.id.list);
		for (int row : uncheck) types.getChildAt(row).findViewById(R.id.check_box).performClick();
		return filter;
	}

	@Test
	public void filterHidesUncheckedTypeOnItsPagesAndResetShowsAll() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		tab(activity, R.id.tab_timetable_outbound);
		AlertDialog filter = filter(activity, 1);
		assertEquals("Rapid", ((CheckBox) ((ListView) filter.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.check_box)).getText());
		click(filter, AlertDialog.BUTTON_POSITIVE);
		// Hiding Rapid on the outbound page also hides it on the inbound page.
		assertEquals(asList("101", "103"), shown(activity, R.id.outbound_view));
		assertEquals(asList("102", "104"), shown(activity, R.id.inbound_view));
		// The choice is saved under filtertrain01, here as 2; the reset at the end sets it back to
		// 0.
		assertEquals(2, prefs.getInt("filtertrain01", 0));
		// The station page has its own filter.
		tab(activity, R.id.tab_station_timetable);
		// The outbound filter does not reach the station page, which still lists all four trains.
		assertEquals(asList("101", "201", "103", "203"), station(activity));
		click(filter(activity, 0), AlertDialog.BUTTON_POSITIVE);
		// Unchecking row 0, Local, leaves only the Rapid trains on the station page.
		assertEquals(asList("201", "203"), station(activity));
		click(filter(activity), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("101", "201", "103", "203"), station(activity));
		tab(activity, R.id.tab_timetable_outbound);
		click(filter(activity), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("101", "201", "103", "203"), shown(activity, R.id.outbound_view));
		assertEquals(0, prefs.getInt("filtertrain01", 0));
	}

	@Test
	public void commonFilterHidesOnEveryPage() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		// With common_gfilter set, a filter chosen on the station page also applies to both
		// timetable pages and marks the hidden type's line style.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("common_gfilter", true).commit();
		StationTimeTable table = AppDriver.timetable(activity).getDiaData();
		tab(activity, R.id.tab_station_timetable);
		click(filter(activity, 1), AlertDialog.BUTTON_POSITIVE);
		assertEquals(asList("101", "103"), station(activity));
		assertEquals(asList("102", "104"), shown(activity, R.id.inbound_view));
		assertEquals(asList("101", "103"), codes(table.displayOutbound));
		// Type 1, Rapid, has flag 1 set while hidden; reset clears its flags to 0.
		assertTrue(table.lineStyles.get(1).hasFlags(1));
		click(filter(activity), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("101", "201", "103", "203"), station(activity));
		assertEquals(asList("102", "202", "104"), shown(activity, R.id.inbound_view));
		assertEquals(0, table.lineStyles.get(1).getFlags());
	}

	@Test
	public void sortAndFilterWorkWithoutDrawer() throws Exception {
		MainActivity activity = open(AppDriver.startAccepted(), "sample.dia");
		// startAccepted gives a non-premium level, and sort and filter still work from the menu.
		assertFalse(MainActivity.isPremiumLevel());
		tab(activity, R.id.tab_timetable_outbound);
		click(filter(activity, 1), AlertDialog.BUTTON_POSITIVE);
		assertEquals(asList("101", "103"), shown(activity, R.id.outbound_view));
		click(sortDialog(activity, R.id.sort_trainnum), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("103", "101"), shown(activity, R.id.outbound_view));
		// No sort brings back the file order and keeps the filter.
		click(sortDialog(activity, R.id.sort_none), AlertDialog.BUTTON_POSITIVE);
		assertEquals(asList("101", "103"), shown(activity, R.id.outbound_view));
	}

	@Test
	public void stationSearchMovesPageOrToastsNotFound() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		tab(activity, R.id.tab_station_timetable);
		View page = activity.findViewById(R.id.station_view);
		// The search box is the action view of the timetable fragment's options menu item.
		SearchView search = (SearchView) MenuItemCompat.getActionView(AppDriver.timetable(activity).optionsMenu.findItem(R.id.action_search));
		search.setQuery("Delta", true);
		idle();
		assertEquals(3, (int) field(page, "index"));
		// A search intent delivered to the activity moves the page the same way, here to Beta at
		// index 1.
		activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Beta"));
		idle();
		assertEquals(1, (int) field(page, "index"));
		search.setQuery("Nowhere", true);
		idle();
		assertEquals("Not found: Nowhere", ShadowToast.getTextOfLatestToast());
		// An unknown station only toasts; the page stays where it was.
		assertEquals(1, (int) field(page, "index"));
	}

	static List<String> results(ListView list) {
		List<String> out = new ArrayList<>();
		// Reads the adapter rather than the rows on screen, so every result counts even if
		// scrolled away.
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((SearchItem) list.getAdapter().getItem(i)).getTrain().code);
		return out;
	}

	@Test
	public void trainSearchFiltersByNumberAndSelectsPick() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "sample.dia");
		tab(activity, R.id.tab_timetable_outbound);
		menu(activity, R.id.menuItemSearch);
		AlertDialog search = dialog(activity, "SearchDialog");
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(asList("101", "201", "103", "203"), results(list));
		((SearchView) search.findViewById(R.id.search_searchView)).setQuery("20", false);
		idle();
		// Typing without submitting narrows the list to the numbers matching 20.
		assertEquals(asList("201", "203"), results(list));
		pick(list, 1);
		// Picking a result closes the dialog and selects that train on the page it was opened
		// from.
		assertFalse(search.isShowing());
		assertEquals("203", ((Timetable) field(activity.findViewById(R.id.outbound_view), "selectedTrain")).code);
		// On the diagram page both directions are listed.
		tab(activity, R.id.tab_diagram);
		menu(activity, R.id.menuItemSearch);
		search = dialog(activity, "SearchDialog");
		list = (ListView) search.findViewById(R.id.list);
		((SearchView) search.findViewById(R.id.search_searchView)).setQuery("10", false);
		idle();
		assertEquals(asList("101", "103", "102", "104"), results(list));
		pick(list, 2);
		// Outbound results come before inbound ones, so row 2 is 102, which the diagram selects as
		// its route.
		assertEquals("102", ((Timetable) field(activity.findViewById(R.id.diagram_view), "selectedRoute")).code);
	}

	@Test
	public void selectDiaShowsOtherTimetableWithSummary() throws Exception {
		MainActivity activity = open(AppDriver.startPaid(), "two.oud");
		tab(activity, R.id.tab_timetable_outbound);
		assertEquals(asList("11", "21"), shown(activity, R.id.outbound_view));
		menu(activity, R.id.menuItemSelectDia);
		ListView list = dialog(activity, "SelectDiaDialog").getListView();
		// dialog is looked up twice; the frequency check shows the menu opened one dialog, not a
		// second copy.
		assertEquals(1, Collections.frequency(ShadowDialog.getShownDialogs(), dialog(activity, "SelectDiaDialog")));
		assertEquals("Holiday", list.getAdapter().getItem(1));
		pick(list, 1);
		// The toast joins the line name and the chosen timetable name with a newline.
		assertEquals("Two Line\nHoliday", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("31"), shown(activity, R.id.outbound_view));
	}

	/** Trial: the inbound tab, then the station tab, whose page the level lacks; a long press on it does nothing. */
	@Test
	public void longPressOnATabWithoutItsPageDoesNothing() throws Exception {
		MainActivity activity = open(AppDriver.startAccepted(), "sample.dia");
		tab(activity, R.id.tab_timetable_inbound);
		tab(activity, R.id.tab_station_timetable);
		// The long press is not handled, and the pager stays on page 2, the inbound page, since
		// the station tab click did not move it either.
		assertFalse(activity.findViewById(R.id.tab_station_timetable).performLongClick());
		assertEquals(2, ((OblaTiaViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}
}
