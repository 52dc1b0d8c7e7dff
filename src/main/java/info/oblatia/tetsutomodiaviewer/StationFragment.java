/*
 * Page fragment that hosts a StationTimeTableView together with its label texts, quick menu, train
 * info panel and seek bar, and routes events both ways. Incoming timetable events are forwarded to
 * the view when it exists. Selections and clears that arrive without a view are parked and
 * replayed in onStart or onStateRestored. Train selections from the view go to the fragment's
 * listener. onCreateView wires everything up, onStart refreshes, onPause saves settings and
 * onDestroyView releases the view and its sibling panels.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class StationFragment extends TimetablePageFragment implements
    SelectStationListener,
    TimeTableEventListener,
    TimetableListener {

    /**
     * Null before onCreateView and after onDestroyView; most callbacks check it before forwarding.
     */
    private StationTimeTableView timeTableView;
    private TrainInfoView trainInfoView;


    public static StationFragment newInstance() {
        return new StationFragment();
    }


    /**
     * Looks the info panel up under rootView on each call and hands it the entry; the view
     * argument is not used.
     */
    @Override
    public void showTrainInfo(View view, Timetable entry) {
        TrainInfoView info = (TrainInfoView) rootView.findViewById(R.id.traininfo);
        info.setTrain(entry);
    }

    @Override
    public void onStateRestored(View view) {
        // needsRefresh is set by onPrepare while no view existed. The pending clear is applied
        // once, when the view next restores its state.
        if (needsRefresh) {
            if (view instanceof BaseTimeTableView) {
                ((BaseTimeTableView) view).onTrainSelectionCleared();
            }
            needsRefresh = false;
        }
    }

    @Override
    public void onStateSaving(View view) {
        // Saving the view state discards a pending clear without applying it.
        needsRefresh = false;
    }

    /**
     * Train selections reported by the view are passed unchanged to the fragment's listener.
     */
    @Override
    public void onTrainSelected(View view, int id, Timetable entry, int index) {
        listener.onDiagramItemClick(view, id, entry, index);
    }

    /**
     * Additions and removals are both reported as a selection of the entry at its own index, with
     * the diagram view id and no source view; listener exceptions are printed and swallowed.
     */
    @Override
    public void onTimetableAdded(Timetable entry) {
        try {
            onTrainSelected(null, R.id.diagram_view, entry, entry.index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTimetableRemoved(Timetable entry) {
        try {
            onTrainSelected(null, R.id.diagram_view, entry, entry.index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only redraws; no layout is recomputed.
     */
    @Override
    public void onUpdate() {
        if (timeTableView != null) {
            timeTableView.invalidate();
        }
    }

    @Override
    public void onDataChanged() {
        if (timeTableView != null) {
            timeTableView.onDataChanged();
        }
    }

    @Override
    public void onEntryChanged(Timetable entry) {
        if (timeTableView != null) {
            timeTableView.showTrain(entry);
        }
    }

    @Override
    public void onEntrySelected(Timetable entry, int index) {
        if (timeTableView != null) {
            timeTableView.setSelectedTrain(entry, index);
        } else {
            // Without a view, the selection is parked in currentEntry and currentStopIndex, then
            // replayed in onStart.
            currentEntry = entry;
            currentStopIndex = index;
        }
    }

    @Override
    public void onPrepare() {
        if (timeTableView != null) {
            timeTableView.onTrainSelectionCleared();
        } else {
            // The clear is remembered and applied when the view next restores its state.
            needsRefresh = true;
        }
    }

    /**
     * The picker dialog goes through the child fragment manager and only while the fragment is
     * resumed; a request at any other time is dropped, not queued.
     */
    @Override
    public void onSelectStation(Direction direction, int index, String[] stations) {
        FragmentManager manager = getChildFragmentManager();
        if (isResumed()) {
            SelectStationDialogFragment.newInstance(this, direction, index, stations)
                .show(manager, "SelectStation");
        }
    }

    @Override
    public void jumpToTime(int time) {
        if (timeTableView != null) {
            timeTableView.jumpToTime(time);
        }
    }

    /**
     * With a view, the view writes its own state; otherwise the five station values from the
     * stored settings go under the short keys below, and nothing is written when settings are
     * null. Returns true in every case.
     */
    @Override
    public boolean savePreferences(SharedPreferences.Editor prefs) {
        if (timeTableView != null) {
            timeTableView.saveState(prefs);
        } else {
            ViewSettings settings = getTimetable().getSettings();
            if (settings != null) {
                prefs.putInt("shValue", settings.stationHeaderH);
                prefs.putInt("svValue", settings.stationHeaderV);
                prefs.putInt("sStation", settings.stationId);
                prefs.putInt("sBound", settings.stationBound);
                prefs.putInt("sfontsize", settings.stationFontSize);
            }
        }
        return true;
    }

    /**
     * This getter and getStationIndex need the view to exist, unlike the train list getters, which
     * return null without it.
     */
    public int getPageMode() {
        return timeTableView.getPageMode();
    }

    public int getStationIndex() {
        return timeTableView.getStationIndex();
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getTrainList() {
        return timeTableView != null ? timeTableView.getTrainArray() : null;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getTrainListLines() {
        return timeTableView != null ? timeTableView.getTrainArrayLines() : null;
    }

    @Override
    public void applyBackgroundColor(int color) {
        super.applyBackgroundColor(color);
        // The argument is a color: both labels take it as background and its inverse as text
        // color.
        int fontColor = AppUtils.invertColor(color);
        // rootView is null before onCreateView and after onDestroyView, and then only the
        // superclass applies the color.
        if (rootView != null) {
            TextView text = (TextView) rootView.findViewById(R.id.bound_text);
            if (text != null) {
                text.setTextColor(fontColor);
                text.setBackgroundColor(color);
            }
            text = (TextView) rootView.findViewById(R.id.dia_text);
            if (text != null) {
                text.setTextColor(fontColor);
                text.setBackgroundColor(color);
            }
        }
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while inflating or wiring is printed and makes the result null, so the
        // fragment then shows no UI.
        View view = null;
        try {
            rootView = inflater.inflate(R.layout.station_fragment, container, false);
            view = rootView;
            timeTableView = (StationTimeTableView) view.findViewById(R.id.station_view);
            timeTableView.setScrollView(view.findViewById(R.id.stations_scroll));
            timeTableView.setLabelViews(
                view.findViewById(R.id.bound_text),
                view.findViewById(R.id.dia_text));
            timeTableView.setTimeTable(timetable);
            timeTableView.setOnSelectTrainListener(this);
            timeTableView.setOnSelectStationListener(this);
            trainInfoView = (TrainInfoView) view.findViewById(R.id.traininfo);
            trainInfoView.setTimeTable(timetable);
            trainInfoView.setOnTrainInfoListener(this);
            // The quick menu and the info panel start hidden; the quick menu runnables show and
            // hide the menu later.
            view.findViewById(R.id.quickmenu).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.traininfo).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.border_view).setBackgroundColor(Color.GRAY);
            ((SeekBar) view.findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new StationSeekBarListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
            view = null;
        }
        return view;
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // The view and panels are released and rootView is cleared before the superclass call;
        // errors are printed so that super.onDestroyView still runs.
        try {
            if (timeTableView != null) {
                timeTableView.release();
                timeTableView = null;
            }
            QuickMenuView quickMenu = (QuickMenuView) rootView.findViewById(R.id.quickmenu);
            if (quickMenu != null) {
                quickMenu.release();
            }
            TrainInfoView info = (TrainInfoView) rootView.findViewById(R.id.traininfo);
            if (info != null) {
                info.release();
            }
            rootView = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        try {
            if (timeTableView != null) {
                // Stores the view's state in the settings before pausing.
                timeTableView.saveSettings(getTimetable().getSettings());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the try block, so a failed settings save never skips the superclass pause.
        super.onPause();
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("BUGBUG", true);
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // Order: refresh the layout, apply the background color, replay a selection parked by
            // onEntrySelected, then save the view's state in the settings.
            timeTableView.refresh();
            applyBackgroundColor(((MainActivity) getActivity()).getBackgroundColor());
            if (currentEntry != null) {
                timeTableView.setSelectedTrain(currentEntry, currentStopIndex);
                currentEntry = null;
                // Clearing the parked entry after replay stops a later onStart from applying it
                // again.
                currentStopIndex = 0;
            }
            if (timeTableView != null) {
                timeTableView.saveSettings(getTimetable().getSettings());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
