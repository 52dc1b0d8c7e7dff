/*
 * Screen that lists the stops of the current timetable flagged by isFlag400, each with its index
 * in the stop list, plus insert and cancel buttons. The timetable is taken from the activity's
 * timetable fragment in onCreate. The list is filled once the view exists. Taps go to listener
 * classes that call back into the activity.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

public class FixedPointSelectFragment extends Fragment {
    int station;
    int seekBarPos;
    StationTimeTable route;

    public static FixedPointSelectFragment newInstance() {
        return new FixedPointSelectFragment();
    }

    /**
     * Needs both route and getView, so it runs from onViewCreated; with no route the list is left
     * without an adapter.
     */
    private void populateList() {
        if (route == null) {
            return;
        }
        ArrayList<TrainTimeData> flaggedStops = new ArrayList<TrainTimeData>();
        ListView lv = (ListView)getView().findViewById(R.id.list);
        for (TrainTimeData t: route.stops) {
            if (t.isFlag400()) {
                flaggedStops.add(t);
            }
        }
        int index;
        FixedPointAdapter adapter =
                new FixedPointAdapter(this, getActivity(), 0);
        // Items keep the index into the full stop list, not into the filtered list; with stops A,
        // B, C and only C flagged, the single item holds 2.
        for (index = 0; index < route.stops.size(); index++) {
            TrainTimeData t = route.stops.get(index);
            if (t.isFlag400()) {
                adapter.add(new FixedPointItem(this, index, t.stationName));
            }
        }
        // The empty view shows when no stop is flagged.
        lv.setEmptyView(getView().findViewById(R.id.empty));
        lv.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are stop 0 and slider position 50 when there is no saved state.
        if (savedInstanceState == null) {
            station = 0;
            seekBarPos = 50;
        }
        else {
            station = savedInstanceState.getInt("mStation");
            seekBarPos = savedInstanceState.getInt("mSeekBarPos");
        }

        MainActivity activity = (MainActivity)getActivity();
        route = activity.findTimetableFragment().getTimetable();
        // A retained instance keeps station, seekBarPos and route across configuration changes,
        // and onCreate is not called again for it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fixedpoint_select, container, false);

        if (savedInstanceState == null) {
            station = 0;
            seekBarPos = 50;
        }
        else {
            station = savedInstanceState.getInt("mStation");
            seekBarPos = savedInstanceState.getInt("mSeekBarPos");
        }

        ListView lv = (ListView)view.findViewById(R.id.list);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new FixedPointItemClickListener(this));
        view.findViewById(R.id.fixedpoint_select_insert).setOnClickListener(new InsertClickListener(this));
        view.findViewById(R.id.fixedpoint_select_cancel).setOnClickListener(new CancelClickListener(this));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mStation", station);
        outState.putInt("mSeekBarPos", seekBarPos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateList();
    }
}
