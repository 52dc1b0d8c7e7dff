/*
 * Inflates every layout listed in ROWS inside a real Activity and checks that each looked-up id
 * exists and is an instance of the expected class. Each row starts with a layout id, followed by
 * id and class pairs; a nested array in a row stands for a set of pairs shared by several layouts.
 * After the pair checks, the test also checks how certain views are nested: that the quick menu
 * can be found from the page view, and that the tab bar's parent and first children have the right
 * types.
 */
package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each layout the code inflates holds the views it looks up, with the classes it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Short aliases for the classes that ROWS uses most often.
	 */
	private static final Class<?> TV = TextView.class, LV = ListView.class, V = View.class, ED = EditText.class;
	/**
	 * Three pairs shared by the diagram, outbound, inbound and station page layouts.
	 */
	private static final Object[] PAGE = { R.id.traininfo, TrainInfoView.class, R.id.quickmenu, QuickMenuView.class, R.id.seekbar, SeekBar.class };
	/**
	 * Ten pairs shared by both tetsutomo fragment layouts; the four TabView ids match the four
	 * children checked after the pair loop.
	 */
	private static final Object[] TABS = { R.id.pager, OblaTiaViewPager.class, R.id.tab_control, TabControl.class,
		R.id.tab_diagram, TabView.class, R.id.tab_timetable_outbound, TabView.class, R.id.tab_timetable_inbound, TabView.class,
		R.id.tab_station_timetable, TabView.class, R.id.current_time_button, ImageButton.class, R.id.play_button, ToggleButton.class,
		R.id.switch_bound_button, V, R.id.switch_headertype_button, V };
	/**
	 * Eight pairs shared by both fixed-point setting layouts; each layout then adds its own
	 * buttons, Add and the drum for one, Update and Delete for the other.
	 */
	private static final Object[] FIXED = { R.id.fixedpoint_setting_seekbar, SeekBar.class, R.id.fixedpoint_setting_edit, ED,
		R.id.fixedpoint_setting_cancel, V, R.id.fixedpoint_setting_start_station, TV, R.id.fixedpoint_setting_end_station, TV,
		R.id.fixedpoint_setting_position, TV, R.id.fixedpoint_setting_start_position, TV, R.id.fixedpoint_setting_end_position, TV };

	/** Each row: a layout, then pairs of id and class; nested arrays are pairs shared by several layouts. */
	private static final Object[][] ROWS = {
		{ R.layout.main, R.id.main_view, ViewGroup.class, R.id.fragment_container, FrameLayout.class },
		{ R.layout.ads_view },
		{ R.layout.fileselector_main, R.id.fragment_container, FrameLayout.class },
		{ R.layout.simple_list_item_white, R.id.text1, TV }, { R.layout.simple_list_item_black, R.id.text1, TV },
		{ R.layout.front_fragment, R.id.open_button, V, R.id.dropbox_button, V, R.id.download_button, V, R.id.list, LV },
		{ R.layout.front_fragment_ads, R.id.open_button, V, R.id.dropbox_button, V, R.id.download_button, V, R.id.ads_button, V,
			R.id.ads_restrict, TV, R.id.list, LV },
		{ R.layout.tetsutomo_fragment, TABS, R.id.drawer_layout, DrawerLayout.class, R.id.left_drawer, LV },
		{ R.layout.tetsutomo_fragment_inc, TABS },
		{ R.layout.diagram_fragment, R.id.diagram_view, DiagramView.class, PAGE },
		{ R.layout.outbound_fragment, R.id.outbound_view, TimeTableView.class, PAGE },
		{ R.layout.inbound_fragment, R.id.inbound_view, TimeTableView.class, PAGE },
		{ R.layout.station_fragment, R.id.station_view, StationTimeTableView.class, R.id.stations_scroll, DrumSelectorView.class,
			R.id.bound_text, TV, R.id.dia_text, TV, R.id.border_view, V, PAGE },
		{ R.layout.search_dialog, R.id.search_searchView, SearchView.class, R.id.list, LV },
		{ R.layout.search_result_list_item, R.id.text1, TV },
		{ R.layout.sort_dialog, R.id.sort_condition, RadioGroup.class, R.id.sort_none, V, R.id.sort_trainnum, V,
			R.id.sort_trainclass, V, R.id.sort_trainname, V, R.id.sort_station, V, R.id.sort_direction, RadioGroup.class,
			R.id.sort_arrival, V, R.id.sort_departure, V, R.id.sort_stations_scroll, DrumSelectorView.class },
		{ R.layout.filter_dialog, R.id.filter_direction, V, R.id.filter_outbound, CheckBox.class, R.id.filter_inbound, CheckBox.class, R.id.list, LV },
		{ R.layout.filter_row, R.id.check_box, CheckBox.class },
		{ R.layout.saveas_dialog, R.id.saveas_edit, ED, R.id.saveas_directory, TV, R.id.saveas_directory_list, LV },
		{ R.layout.file_list_item, R.id.image_icon, ImageView.class, R.id.text_file_name, TV },
		{ R.layout.favorite_dialog, R.id.favorite_name_edit, ED, R.id.favorite_routename, TV },
		{ R.layout.favorite_delete_dialog, R.id.text, TV },
		{ R.layout.activate_dialog, R.id.activation_id, ED, R.id.activation_code, ED },
		{ R.layout.timepicker_dialog, R.id.timepicker, TimePicker.class },
		{ R.layout.fixedpoint_select, R.id.list, LV, R.id.empty, V, R.id.fixedpoint_select_insert, V, R.id.fixedpoint_select_cancel, V },
		{ R.layout.fixedpoint_setting, FIXED, R.id.fixedpoint_setting_stations_scroll, DrumSelectorView.class,
			R.id.fixedpoint_setting_insert, Button.class },
		{ R.layout.fixedpoint_setting_update, FIXED, R.id.fixedpoint_setting_update, Button.class, R.id.fixedpoint_setting_delete, V },
		{ R.layout.localfile_main, R.id.directorytextView, TV, R.id.list, LV },
		{ R.layout.file_list_item_file, R.id.image_icon, ImageView.class, R.id.text_file_name, TV, R.id.text_file_content, TV },
		{ R.layout.favorite_main, R.id.list, LV, R.id.empty, V },
		{ R.layout.file_list_item_favorite, R.id.image_icon, ImageView.class, R.id.favorite_name, TV, R.id.favorite_routename, TV,
			R.id.delete_button, ListItemImageButton.class },
		{ R.layout.dropbox_main, R.id.dropbox_textview, TV, R.id.dropbox_listview, LV, R.id.dropbox_empty, Button.class },
		{ R.layout.file_list_item_dropbox, R.id.image_icon, ImageView.class, R.id.text_file_name, TV },
		{ R.layout.download_main, R.id.list, LV, R.id.empty, V },
		{ R.layout.file_list_item_dowload, R.id.image_icon, ImageView.class, R.id.text_file_name, TV },
	};

	/**
	 * A row with only a layout id, such as ads_view, is only checked to inflate to a non-null
	 * view.
	 */
	@Test
	public void layoutsHoldTheLookedUpViews() {
		// The custom views cast their context to Activity, so inflate with one (AppCompat theme).
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// The theme is set before setup so that it is already in place when the activity is
		// created and later used for inflation.
		controller.get().setTheme(R.style.AppTheme);
		Activity activity = controller.setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Object[] row : ROWS) {
			// The layout's resource name is used to label every failure message for this row.
			String name = activity.getResources().getResourceEntryName((Integer) row[0]);
			// Inflating with no parent returns the layout's own top view, and findViewById
			// searches from there.
			View root = inflater.inflate((Integer) row[0], null);
			assertNotNull(name, root);
			for (int i = 1; i < row.length; i++) {
				// A nested array is used as a whole; otherwise this element and the next one form
				// a single pair, and i skips past the class. For example, the tetsutomo_fragment
				// row expands TABS into 10 pairs, then reads drawer_layout with DrawerLayout.
				Object[] pairs = row[i] instanceof Object[] ? (Object[]) row[i] : new Object[] { row[i], row[++i] };
				for (int j = 0; j < pairs.length; j += 2) {
					View v = root.findViewById((Integer) pairs[j]);
					String what = name + "/" + activity.getResources().getResourceEntryName((Integer) pairs[j]);
					assertNotNull(what, v);
					// The message names the actual class, so a wrong cast target shows which view
					// type the layout really holds.
					assertTrue(what + " is " + v.getClass().getName(), ((Class<?>) pairs[j + 1]).isInstance(v));
				}
			}
			// The walks the code makes: the quick menu under the page view's parent (the station
			// view's grandparent), the tab bar's LinearLayout parent with the four tabs first.
			View page = root.findViewById(R.id.diagram_view);
			// Only one of the three page views is present in a layout, so each is tried in turn.
			if (page == null) page = root.findViewById(R.id.outbound_view);
			if (page == null) page = root.findViewById(R.id.inbound_view);
			// For these pages, the quick menu must be reachable from the page view's parent.
			if (page != null) assertNotNull(name, ((ViewGroup) page.getParent()).findViewById(R.id.quickmenu));
			page = root.findViewById(R.id.station_view);
			// The station view sits one level deeper, so the search starts from its grandparent.
			if (page != null) assertNotNull(name, ((ViewGroup) page.getParent().getParent()).findViewById(R.id.quickmenu));
			ViewGroup tabs = (ViewGroup) root.findViewById(R.id.tab_control);
			if (tabs != null) {
				// The tab bar must sit in a LinearLayout, and its first four children must be
				// TabViews.
				assertTrue(name, tabs.getParent() instanceof LinearLayout);
				for (int k = 0; k < 4; k++) assertTrue(name, tabs.getChildAt(k) instanceof TabView);
			}
		}
	}
}
