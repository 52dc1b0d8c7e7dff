/*
 * Hosts the pages for one loaded diagram: a diagram, outbound and inbound timetables, and a
 * station timetable, shown in a ViewPager with a row of tab buttons. A view type 1 to 4 identifies
 * the page. viewIdForType turns it into a view id, and pageIndexForViewId turns that id into a
 * pager index 0 to 3. Tab clicks, pager swipes, menu items and drawer items all end in setViewType
 * or selectTab, which keep viewType, the FavoriteEntry settings and the tab buttons in step. The
 * dia file, dia number and view type are stored in the fragment arguments and in shared
 * preferences when the fragment is saved or stopped.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class TimetableFragment extends Fragment
    implements ViewPager.OnPageChangeListener,
    View.OnClickListener,
    View.OnLongClickListener, TrainSelectListener, DiagramItemClickListener {

  /**
   * Set in onCreateView and cleared in onDestroyView; most methods here look up views through it,
   * and outside that span those lookups throw.
   */
  private View rootView;
  private OblaTiaViewPager viewPager;
  private TimetablePagerAdapter pagerAdapter;
  /**
   * Package-visible so DrawerToggle can change item visibility; set in onCreateOptionsMenu and
   * cleared in onDestroy.
   */
  Menu optionsMenu;
  /**
   * Handed to every page in onCreate, so it has to be set through setDiaData before then for the
   * pages to receive it.
   */
  StationTimeTable diaData;
  /**
   * Holds 1, 3 or 4 pages, depending on the level chosen in onCreate. Index i holds the page for
   * view type i + 1.
   */
  TimetablePageFragment[] pages;
  /**
   * Changed only by onPageSelected; selects the page used by onTrainSelected, showTime and the
   * search and sort menu logic.
   */
  private int currentPage;
  private String diaFile = "";
  /**
   * Read from the arguments; modes 4 and 7 take the dia number and view type from the diagram's
   * own settings instead of the arguments.
   */
  private int mode;
  private String title;
  private String size;
  int diaNumber = 0;
  /**
   * 1 diagram, 2 outbound, 3 inbound, 4 station.
   */
  private int viewType = 1;
  /**
   * Created in onCreate; its settings mirror diaNumber and viewType, and collectSettings returns
   * this same object.
   */
  FavoriteEntry state;
  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;
  ProgressDialogFragment progressDialog;

  /**
   * Passes the color to the diagram data's line offsets and then to each page that exists.
   */
  private void applyBackgroundColor(int color) {
    if (diaData != null) {
      diaData.updateLineOffsets(color);
    }
    for (int i = 0; i < pages.length; i++) {
      if (pages[i] != null) {
        pages[i].applyBackgroundColor(color);
      }
    }
  }

  /**
   * The data's stationId decides between saving and clearing. The result is true whenever the
   * method returns, because exceptions are only printed.
   */
  private boolean storeState() {
    try {
      SharedPreferences prefs =
          PreferenceManager.getDefaultSharedPreferences(getActivity());
      // store the current state for these kinds of data, clear it otherwise
      if (diaData.stationId == 1 || diaData.stationId == 4
          || diaData.stationId == 7) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DiaFile", diaFile);
        editor.putInt("DiaNum", diaNumber);
        editor.putInt("View", viewType);
        try {
          // If one page throws, the pages after it are skipped, but the editor is still committed
          // with the values put so far.
          for (int i = 0; i < pages.length; i++) {
            pages[i].savePreferences(editor);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        editor.commit();
      } else {
        AppUtils.clearDiaFile(prefs);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * Unknown types give -1, and findViewById(-1) finds nothing, so callers get a null view.
   */
  private int viewIdForType(int typeID) {
    int result = -1;
    switch (typeID) {
    case 1:
      result = R.id.diagram_view;
      break;
    case 2:
      result = R.id.outbound_view;
      break;
    case 3:
      result = R.id.inbound_view;
      break;
    case 4:
      result = R.id.station_view;
      break;
    }
    return result;
  }

  /**
   * Maps a tab button id to its view type; onLongClick compares the result with the current
   * viewType.
   */
  private int typeForTabId(int tabId) {
    int viewType = -1;
    switch (tabId) {
    case R.id.tab_diagram:
      viewType = 1;
      break;
    case R.id.tab_timetable_outbound:
      viewType = 2;
      break;
    case R.id.tab_timetable_inbound:
      viewType = 3;
      break;
    case R.id.tab_station_timetable:
      viewType = 4;
      break;
    }
    return viewType;
  }

  /**
   * Example: R.id.inbound_view gives page index 2. Unknown ids give -1.
   */
  private int pageIndexForViewId(int viewId) {
    int pageIndex = -1;
    switch (viewId) {
    case R.id.diagram_view:
      pageIndex = 0;
      break;
    case R.id.outbound_view:
      pageIndex = 1;
      break;
    case R.id.inbound_view:
      pageIndex = 2;
      break;
    case R.id.station_view:
      pageIndex = 3;
      break;
    }
    return pageIndex;
  }

  /**
   * Calls onPrepare on each page that exists before filters or sort changes are applied.
   */
  public void refreshPages() {
    for (int i = 0; i < pages.length; i++) {
      if (pages[i] != null) {
        pages[i].onPrepare();
      }
    }
  }

  /**
   * Does nothing while no diagram is loaded. Otherwise it records the number in the field and in
   * the state settings, selects that table in the data, refreshes every page's views, and then
   * shows the current view again.
   */
  public void selectDia(int num) {
    if (diaData != null) {
      try {
        this.diaNumber = num;
        state.getSettings().diaNum = this.diaNumber;
        diaData.selectTable(diaNumber);
        for (int i = 0; i < pages.length; i++) {
          if (pages[i] != null) {
            pages[i].refreshAllViews();
          }
        }
        reloadCurrent();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Save the diagram with the given mode.
   */
  public void saveDia(int mode, String directory, String fileName) {
    // Saving runs in a background task. The file is not yet written when this returns.
    SaveParams params = new SaveParams(this, mode, directory, fileName);
    new SaveTimetableTask(this).execute(params);
  }

  /**
   * Lets the selected page take the entry first, then switches the pager and tabs to that page.
   */
  @Override
  public void onDiagramItemClick(View sender, int viewId, Timetable data,
      int trainNumber) {
    // viewId must be one of the four page view ids.
    int p = pageIndexForViewId(viewId);
    pages[p].onEntrySelected(data, trainNumber);
    selectTab(viewId);
  }

  /**
   * Writes the condition into the stored settings and saves them, then re-filters in a background
   * task; getDiaData must not be null here.
   */
  public void applySort(SortCondition condition) {
    refreshPages();
    StationTimeTable data = getDiaData();
    data.getSettings().getSortCondition().copyFrom(condition);
    data.getSettings().saveToPreferences(getActivity(), data);
    new UpdateFilterTask(this).execute(new UpdateRequest(this));
  }

  /**
   * Only replaces the reference; pages that already received data in onCreate are not updated
   * here.
   */
  public void setDiaData(StationTimeTable data) {
    try {
      diaData = data;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onTrainSelected(Timetable data) {
    // The train goes only to the page the pager is currently showing.
    pages[currentPage].onEntryChanged(data);
  }

  /**
   * Searches the view of the current type. On a match the view redraws; otherwise a toast shows
   * the not-found message followed by the name. If that view is absent, the call throws and the
   * exception is only printed.
   */
  public void searchAndShow(String name) {
    try {
      BaseTimeTableView view = (BaseTimeTableView) rootView.findViewById(viewIdForType(viewType));
      if (view.searchAndShow(name)) {
        view.invalidate();
      } else {
        Toast.makeText(getActivity(), getString(R.string.msg_notfound) + name, Toast.LENGTH_LONG)
            .show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Apply a set of preferences.
   */
  public void applyPreferences(boolean colorChanged, SharedPreferences prefs,
      boolean isPortrait) {
    try {
      if (colorChanged) {
        applyBackgroundColor(((MainActivity) getActivity()).getBackgroundColor());
      }
      for (int i = 0; i < pages.length; i++) {
        if (pages[i] != null) {
          pages[i].applyPreferences(diaData, prefs, isPortrait);
        }
      }
      View pager = findView(R.id.pager);
      if (pager != null) {
        OblaTiaViewPager viewPager = (OblaTiaViewPager) pager;
        viewPager.onPreferencesChanged(diaData, prefs);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shows the current view type again, so the pager, tabs and state settings agree.
   */
  public void reloadCurrent() {
    setViewType(viewType);
  }

  /**
   * Select the type of view.
   */
  public void setViewType(int viewType) {
    // Both the field and the state settings change before the view is shown. If state is still
    // null, as before onCreate, the exception is printed and the field alone has changed.
    try {
      this.viewType = viewType;
      state.getSettings().viewMode = this.viewType;
      showView(viewType);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public StationTimeTable getDiaData() {
    return diaData;
  }

  /**
   * Shows the view for the type specified.
   */
  public void showView(int type) {
    // Example: type 4 gives R.id.station_view, which selectTab turns into page 3.
    int key = viewIdForType(type);
    selectTab(key);
  }

  /**
   * Show a summary toast.
   */
  public void showSummary() {
    // With an empty subtitle, only the current table name is shown; otherwise the subtitle and the
    // name appear on two lines.
    if (diaData != null) {
      String text = diaData.subtitle.contentEquals("") ? diaData.getCurrentName() : diaData.subtitle
          + "\n" + diaData.getCurrentName();
      Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * key is a page view id, not a tab id. The tab buttons' checked state reflects the diagram's
   * auto-update only when the view found is a DiagramView; for every other view it is false.
   */
  public void selectTab(int key) {
    try {
      viewPager.setCurrentItem(pageIndexForViewId(key));
      View result = rootView.findViewById(key);
      boolean checked = result != null && result instanceof DiagramView ? ((DiagramView) result).getAutoUpdateState()
          : false;
      TabControl tabs = (TabControl) rootView.findViewById(R.id.tab_control);
      tabs.updateTabButtons(key, checked);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Finds a view with the given identifier.
   * 
   * @param id
   * @return the view, or {@code null} if not found.
   */
  public View findView(int id) {
    return rootView.findViewById(id);
  }

  /**
   * Returns the shared state object itself after updating it, so later changes to that object also
   * change this fragment's state.
   */
  public FavoriteEntry collectSettings() {
    FavoriteEntry result = state;

    result.getSettings().diaNum = this.diaNumber;
    result.getSettings().viewMode = this.viewType;
    this.getDiaData().saveSettings(result.getSettings());
    return result;
  }

  /**
   * Collect the train list of the station page.
   */
  public ArrayList getPrimaryList() {
    // pages[3] exists only when four pages were created; at other levels this index throws.
    StationFragment page = (StationFragment) pages[3];
    return page.getTrainList();
  }

  /**
   * Start the update task for the given value.
   */
  public void runUpdateTask(int flags) {
    new UpdateTimetableTask(this).execute(flags);
  }

  /**
   * Collect the train lines' list of the station page.
   */
  public ArrayList getSecondaryList() {
    // Same limit as getPrimaryList: needs the four-page configuration.
    StationFragment page = (StationFragment) pages[3];
    return page.getTrainListLines();
  }

  /**
   * Dispatch a time of day, in seconds since midnight, to the current page.
   */
  public void showTime(int seconds) {
    TimetablePageFragment page = pages[currentPage];
    // Only the diagram and station pages react to a time change. Other pages ignore it.
    if (page instanceof DiagramFragment
        || page instanceof StationFragment) {
      page.jumpToTime(seconds);
    }
  }

  /**
   * Close the drawer, if opened.
   */
  public void closeDrawer() {
    // drawerLayout is null below premium level, so this does nothing there.
    if (drawerLayout != null) {
      drawerLayout.closeDrawers();
    }
  }

  /**
   * Change the display flags.
   */
  public void updateDisplayFlags(final int flags) {
    refreshPages();
    // The diagram filter alone (flags 1) refreshes only the diagram page, right away. Otherwise the
    // flags go to a background filter update, which also refreshes the diagram when bit 0 is set.
    boolean tagOnly = flags == 1;
    if (tagOnly) {
      // Flag value 1 alone touches only the diagram page.
      pages[0].onUpdate();
    } else {
      new UpdateFilterTask(this).execute(new UpdateRequest(this, flags));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Runs after onCreateView, so the pager and tabs exist when the stored view type is shown.
    super.onActivityCreated(savedInstanceState);
    setViewType(viewType);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onClick(View v) {
    // Looked up for the view type in effect before the switch, so the bound and header buttons act
    // on the page shown when they were pressed.
    View result = rootView.findViewById(viewIdForType(viewType));
    switch (v.getId()) {
    case R.id.tab_diagram:
      setViewType(1);
      break;
    case R.id.tab_station_timetable:
      setViewType(4);
      break;
    case R.id.tab_timetable_inbound:
      setViewType(3);
      break;
    case R.id.tab_timetable_outbound:
      setViewType(2);
      break;
    case R.id.switch_bound_button:
      if (result != null && result instanceof StationTimeTableView) {
        ((StationTimeTableView) result).switchBound();
      }
      // fall through
    case R.id.switch_headertype_button:
      // Reached from both the header-type button and, after a station view's bound switch, the
      // bound button. The header change is posted through runOnUiThread.
      if (result != null && result instanceof TimeTableView) {
        getActivity().runOnUiThread(new HeaderTypeSwitchTask(this, result));
      }
      break;
    case R.id.play_button:
      // Auto-update of the diagram is available only at premium level and only while the diagram
      // view is current.
      if (MainActivity.isPremiumLevel()) {
        if (result != null && result instanceof DiagramView) {
          DiagramView diaView = (DiagramView) result;
          diaView.toggleAutoUpdate();
        }
      }
      break;
    // No type check here: the current view must be a BaseTimeTableView, or the cast throws out of
    // onClick.
    case R.id.current_time_button:
      ((BaseTimeTableView) result).onLayoutChanged();
      break;
    }

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // drawerToggle exists only at premium level.
    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment instance survives configuration changes, so pages, state and diaData stay
    // across rotation.
    setRetainInstance(true);
    // add an options menu.
    setHasOptionsMenu(true);
    state = new FavoriteEntry();
    // Trial level is tested first and gets 3 pages, basic level gets only the diagram, and all
    // other levels get 4.
    pages = new TimetablePageFragment[MainActivity.isTrialLevel() ? 3
        : MainActivity.isBasicLevel() ? 1
            : 4];
    pages[0] = DiagramFragment.newInstance();
    if (pages.length >= 2) {
      pages[1] = TimeTableFragment.newInstance();
      pages[2] = TimeTableFragment.newInstance();
      if (pages.length >= 4) {
        pages[3] = StationFragment.newInstance();
      }
    }
    for (int i = 0; i < pages.length; i++) {
      pages[i].setListener(this);
      // Each page receives whatever diaData holds at this moment; pages are not told about a later
      // setDiaData.
      pages[i].setTimetable(diaData);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Premium level gets the plain menu and other levels the ad menu; the item checks below allow
    // for items that a menu may lack.
    inflater.inflate(MainActivity.isPremiumLevel() ? R.menu.menu
        : R.menu.menu_ads, menu);
    optionsMenu = menu;
    MenuItem searchItem = menu.findItem(R.id.action_search);
    if (searchItem != null) {
      SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
      searchView.setIconifiedByDefault(true);
      searchView.setSubmitButtonEnabled(false);
      searchView.setQueryHint(getActivity().getString(R.string.search_input));
      // The search action view handles query text and collapses when it loses focus, through
      // listeners that refer back to this fragment.
      searchView.setOnQueryTextListener(new SearchViewListener(this, searchItem));
      searchView.setOnQueryTextFocusChangeListener(new FocusCollapseListener(this, searchItem));
    }
    // Trial level hides search, preferences and about.
    if (MainActivity.isTrialLevel()) {
      if (searchItem != null) {
        searchItem.setVisible(false);
      }
      MenuItem item = menu.findItem(R.id.menuItemPreference);
      if (item != null) {
        item.setVisible(false);
      }
      item = menu.findItem(R.id.menuItemAbout);
      if (item != null) {
        item.setVisible(false);
      }
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Starts null so that an exception during setup returns a null view.
    rootView = null;
    try {
      // Restore saved state.
      Bundle b = getArguments();
      // The arguments must carry these keys; missing arguments throw, and the exception is caught
      // below, so the view comes back null.
      diaFile = b.getString("DiaFileKey");
      diaNumber = b.getInt("DiaNumKey");
      viewType = b.getInt("ViewKey");
      mode = b.getInt("Mode");
      title = b.getString("Title");
      size = b.getString("Size");

      // Only the premium layout has the drawer, its menu list and the drawer toggle.
      if (MainActivity.isPremiumLevel()) {
        rootView = inflater.inflate(R.layout.tetsutomo_fragment,
            container, false);
        ListView view = (ListView) rootView.findViewById(R.id.left_drawer);
        String[] drawermenulist = getResources().getStringArray(R.array.drawermenu_list);
        ListItemAdapter adapter = new ListItemAdapter(this, getActivity());
        for (int i = 0; i < drawermenulist.length; ++i) {
          adapter.add(drawermenulist[i]);
        }
        view.setAdapter(adapter);
        view.setOnItemClickListener(new MenuItemClickListener(this));
        drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this, getActivity(), drawerLayout,
            R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        // The toggle both animates the indicator and changes the menu items through DrawerToggle.
        drawerLayout.setDrawerListener(drawerToggle);
        ((ActionBarActivity) getActivity())
            .getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar()
            .setHomeButtonEnabled(true);

      } else {
        // Clearing both drawer fields makes closeDrawer, onConfigurationChanged and onViewCreated
        // skip the drawer.
        rootView = inflater.inflate(R.layout.tetsutomo_fragment_inc, container,
            false);
        drawerLayout = null;
        drawerToggle = null;
      }
      FragmentManager fragmentManager = getChildFragmentManager();
      viewPager = (OblaTiaViewPager) rootView.findViewById(R.id.pager);
      pagerAdapter = new TimetablePagerAdapter(this, fragmentManager);
      viewPager.setAdapter(pagerAdapter);
      viewPager.setOnPageChangeListener(this);
      rootView.findViewById(R.id.tab_diagram).setOnClickListener(this);
      rootView.findViewById(R.id.tab_timetable_outbound).setOnClickListener(
          this);
      rootView.findViewById(R.id.tab_timetable_inbound).setOnClickListener(
          this);
      rootView.findViewById(R.id.tab_station_timetable)
          .setOnClickListener(this);
      rootView.findViewById(R.id.tab_diagram).setOnLongClickListener(this);
      rootView.findViewById(R.id.tab_timetable_outbound).setOnLongClickListener(
          this);
      rootView.findViewById(R.id.tab_timetable_inbound).setOnLongClickListener(
          this);
      rootView.findViewById(R.id.tab_station_timetable).setOnLongClickListener(
          this);
      rootView.findViewById(R.id.current_time_button).setOnClickListener(this);
      rootView.findViewById(R.id.current_time_button).setOnLongClickListener(this);
      rootView.findViewById(R.id.play_button).setOnClickListener(this);
      rootView.findViewById(R.id.switch_bound_button).setOnClickListener(this);
      rootView.findViewById(R.id.switch_headertype_button).setOnClickListener(
          this);
      applyBackgroundColor(((MainActivity) getActivity()).getBackgroundColor());
      // In modes 4 and 7 the diagram's saved settings override the dia number and view type from
      // the arguments; diaData must already be set.
      if (mode == 4
          || mode == 7) {
        diaNumber = diaData.getSettings().diaNum;
        viewType = diaData.getSettings().viewMode;
      }
      // selectDia also ends in setViewType, so this shows the chosen table and view.
      selectDia(diaNumber);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    try {
      // Dropping these references means later calls that use them throw or do nothing.
      diaData = null;
      pagerAdapter = null;
      viewPager = null;
      optionsMenu = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this, methods that look up views through rootView throw, and their exceptions are
    // printed.
    rootView = null;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public boolean onLongClick(View v) {
    switch (v.getId()) {
    case R.id.tab_diagram:
    case R.id.tab_timetable_outbound:
    case R.id.tab_timetable_inbound:
    case R.id.tab_station_timetable:
      // A long press on the tab already shown reloads that page's data. A long press on any other
      // tab, or on a tab whose page this level lacks, does nothing.
      if (viewType == typeForTabId(v.getId()) && viewType <= pages.length) {
        // Example: viewType 2 gives R.id.outbound_view and then page 1, whose data is reloaded.
        pages[pageIndexForViewId(viewIdForType(viewType))].onDataChanged();
      }
      break;
    case R.id.current_time_button:
      // Premium level only: opens a time picker when the current view is a timetable view.
      if (MainActivity.isPremiumLevel()) {
        View result = rootView.findViewById(viewIdForType(viewType));
        if (result != null && result instanceof BaseTimeTableView) {
          TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance(this);
          FragmentManager fragmentManager = getFragmentManager();
          dialog.show(fragmentManager, "TimePicker");
        }
      }
    }
    // The long press is reported as not consumed.
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      if (MainActivity.isPremiumLevel()) {
        // At premium level the drawer toggle gets the item first, so the home button opens or
        // closes the drawer; drawerToggle is null at other levels.
        if (drawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
      }
      switch (item.getItemId()) {
      case R.id.menuItemOpenFile:
        ((MainActivity) getActivity()).openFileBrowser();
        return true;
      case R.id.menuItemClose:
        ((MainActivity) getActivity()).showFrontFragment(true);
        return true;
      case R.id.menuItemPreference:
        ((MainActivity) getActivity()).openPreferences();
        return true;
      case R.id.menuItemAbout:
        ((MainActivity) getActivity()).showAboutDialog();
        return true;
      case R.id.menuItemSort:
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The dialog receives a copy, so the stored condition changes only when it is copied back,
        // as applySort does.
        SortDialog sortDialog = SortDialog.newInstance(this, getDiaData().getSettings().getSortCondition().copy());
        sortDialog.show(fragmentManager, "SortDialog");
        // This case breaks rather than returning, so the item is then also passed to the
        // superclass handler.
        break;
      case R.id.menuItemFilter:
        fragmentManager = getActivity().getSupportFragmentManager();
        int fragmentType;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The common_gfilter preference forces filter type 7; otherwise view type 1 gives 1, types
        // 2 and 3 give 2, type 4 gives 4, and any other value gives 7.
        if (pref.getBoolean("common_gfilter", false)) {
          fragmentType = 7;
        } else {
          switch (viewType) {
          case 1:
            fragmentType = 1;
            break;
          case 2:
          case 3:
            fragmentType = 2;
            break;
          case 4:
            fragmentType = 4;
            break;
          default:
            fragmentType = 7;
            break;
          }
        }
        FilterDialogFragment filterDialog = FilterDialogFragment.newInstance(this, fragmentType);
        filterDialog.show(fragmentManager, "FilterDialog");
        return true;
      case R.id.menuItemSearch:
        fragmentManager = getActivity().getSupportFragmentManager();
        int searchType, searchCol;
        // The search type follows the page shown, and pages 0 to 2 search without a column. An
        // unknown page index consumes the item without opening a dialog.
        switch (currentPage) {
          case 0:
            searchType = 0;
            searchCol = -1;
            break;
          case 1:
            searchType = 1;
            searchCol = -1;
            break;
          case 2:
            searchType = 2;
            searchCol = -1;
            break;
          case 3:
            // On the station page, the page mode selects the search type and the sub mode the
            // column. Mode values 0, 1 and 2 become types 4, 5 and 3; other values pass through.
            searchType = ((StationFragment)pages[3]).getPageMode();
            switch (searchType) {
              case 0:
                searchType = 4;
                break;
              case 1:
                searchType = 5;
                break;
              case 2:
                searchType = 3;
                break;
              default:
                break;
            }
            searchCol = ((StationFragment) pages[3]).getStationIndex();
            break;
          default:
            return true;
        }
        SearchDialog searchDialog = SearchDialog.newInstance(this, searchType, searchCol);
        searchDialog.show(fragmentManager, "SearchDialog");
        return true;
      case R.id.menuItemSelectDia:
        fragmentManager = getActivity().getSupportFragmentManager();
        DiaChoiceDialog diaDialog = DiaChoiceDialog.newInstance(this);
        diaDialog.show(fragmentManager, "SelectDiaDialog");
        return true;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Items not handled above, or items whose handling threw, go to the superclass.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int index) {
    currentPage = index;
    switch (index) {
    case 0:
      viewType = 1;
      View result = findView(R.id.diagram_view);
      // Casts without a type check: the view with the diagram id must be a DiagramView.
      boolean checked = result != null ? ((DiagramView) result).getAutoUpdateState()
          : false;
      TabControl tabs = (TabControl) findView(R.id.tab_control);
      tabs.updateTabButtons(R.id.diagram_view, checked);
      break;
    case 1:
      viewType = 2;
      tabs = (TabControl) findView(R.id.tab_control);
      tabs.selectTab(R.id.outbound_view);
      break;
    case 2:
      viewType = 3;
      tabs = (TabControl) findView(R.id.tab_control);
      tabs.selectTab(R.id.inbound_view);
      break;
    case 3:
      if (!MainActivity.isTrialLevel()) {
        viewType = 4;
        tabs = (TabControl) findView(R.id.tab_control);
        tabs.selectTab(R.id.station_view);
      }
      break;
    }
    state.getSettings().viewMode = viewType;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    if (MainActivity.isPremiumLevel()) {
      MenuItem item = menu.findItem(R.id.menuItemSort);
      if (item != null) {
        item.setVisible(currentPage == 1
            || currentPage == 2);
      }
    }
    if (MainActivity.isTrialLevel()) {
      MenuItem item = menu.findItem(R.id.menuItemOpenFile);
      if (item != null) {
        item.setVisible(false);
      }
    }
    if (MainActivity.isMinimalLevel()) {
      MenuItem item = menu.findItem(R.id.menuItemOpenFile);
      if (item != null) {
        item.setVisible(false);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      setViewType(viewType);
      showSummary();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    try {
      getArguments().putString("DiaFileKey", diaFile);
      getArguments().putInt("DiaNumKey", diaNumber);
      getArguments().putInt("ViewKey", viewType);
      getArguments().putString("Title", title);
      getArguments().putString("Size", size);
      outState.putInt("Mode", 5);
      outState.putString("DiaFileKey", diaFile);
      outState.putInt("DiaNumKey", diaNumber);
      outState.putInt("ViewKey", viewType);
      outState.putString("Title", title);
      outState.putString("Size", size);
      storeState();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Also stores preferences on stop, so the saved file, dia number and view survive even when no
    // instance state is saved.
    storeState();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Matches the drawer indicator to the drawer's open or closed state once the view exists;
    // skipped when there is no drawer.
    if (drawerToggle != null) {
      drawerToggle.syncState();
    }
  };
}
