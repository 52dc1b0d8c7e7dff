/*
 * Drives the fixed-point editor: onCreate takes the route from the timetable fragment and works
 * out the segment ends (previousIndex, nextIndex) and the slider percent, onCreateView wires the
 * drum selector, slider, name field and buttons to small listener objects, and those listeners
 * write back into the shared fields and call updateDisplay and updateButtonState. The insert,
 * update and delete actions turn the percent into an offset in the stops' position units and hand
 * a FixedPointParams to a FixedPointTask, which applies the edit off the UI thread. When the task
 * ends, refreshMainActivity returns to the fixed-point list, or defers that until onResume if the
 * fragment is not resumed.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Screen for editing a fixed point between two adjacent stops of the current route. Mode 0 inserts
 * a new point; any other mode moves, renames or deletes the existing stop at fixedPoint.
 */
public class FixedPointSettingFragment extends Fragment {
    StationTimeTable route;
    /**
     * Slider value from 0 to 100, the point's place between the stops at previousIndex and
     * nextIndex.
     */
    int percent;
    /**
     * Selected drum row in insert mode; an index into stationIndices, not into route.stops.
     */
    int drumPosition;
    /**
     * 0 inserts a new point; any other value edits the stop at fixedPoint.
     */
    int mode;
    /**
     * Raw lists filled in parallel by onCreateView: drum row r shows stationNames[r] and stands
     * for stop stationIndices[r].
     */
    ArrayList stationNames;
    ArrayList stationIndices;
    /**
     * In insert mode nextIndex is previousIndex + 1; in edit mode the two stops on either side of
     * fixedPoint.
     */
    int previousIndex;
    int nextIndex;
    /**
     * Stop being edited; set to -1 in insert mode so isNewStationName skips no stop.
     */
    int fixedPoint;
    /**
     * Shared with FixedPointTask, which creates, adopts and dismisses it.
     */
    ProgressDialogFragment progressDialog;
    FixedPointTask task;
    /**
     * Set when a return to the list is asked for while the fragment is not resumed; onResume
     * replays it.
     */
    boolean pendingRefresh;
	/**
	 * mDrumPos always starts at 0, and in insert mode fixedpoint is replaced by -1 in onCreate.
	 */
	public static FixedPointSettingFragment newInstance(int mode, int fixedpoint) {
		final FixedPointSettingFragment f = new FixedPointSettingFragment();
		final Bundle args = new Bundle();
        args.putInt("mMode", mode);
        args.putInt("mDrumPos", 0);
        args.putInt("mFixedPoint", fixedpoint);
        f.setArguments(args);
		return f;
    }
 
	/**
	 * The screen is switched only while resumed; otherwise the request waits in pendingRefresh.
	 */
	void refreshMainActivity() {
        if (isResumed()) {
           ((MainActivity)getActivity()).showFixedPointList();
        } else {
            pendingRefresh = true;
        }
	}
	
	/**
	 * Rejects a null or empty name and any name already used by another stop; the point being
	 * edited may keep its own. Also returns false when there is no route.
	 */
	private boolean isNewStationName(String newName) {
		if (route == null)
			return false;
		if (newName == null || newName.equals(""))
			return false;
		for (int i = 0; i < route.stops.size(); i++) {
			// With fixedPoint -1 in insert mode, every existing stop's name counts as taken.
			if (i != fixedPoint && newName.equals(route.stops.get(i).stationName))
				return false;
		}
		return true;
	}
	
	/**
	 * Needs a view, so it is called from onViewCreated and the listeners. In insert mode it
	 * rewrites the end-station labels because the drum can change the segment; edit mode sets them
	 * once in onCreateView.
	 */
	void updateDisplay() {
		if (route != null) {
			final View parentView = getView();
			if (mode == 0) {
				TextView stationText = (TextView)parentView.findViewById(R.id.fixedpoint_setting_start_station);
				stationText.setText(new String(route.stops.get(previousIndex).stationName));
				stationText = (TextView)parentView.findViewById(R.id.fixedpoint_setting_end_station);
				stationText.setText(new String(route.stops.get(nextIndex).stationName));
			}
			// Segment length in the stops' position units, e.g. 300 - 170 = 130.
			final int totaltime = route.stops.get(nextIndex).position - route.stops.get(previousIndex).position;
			// time from the previous station, rounded from the percentage
			final int time = (percent * totaltime * 10 + 5) / 1000;
			TextView positionText = (TextView)parentView.findViewById(R.id.fixedpoint_setting_position);
			positionText.setText(Integer.toString(percent) + "%");
			positionText = (TextView)parentView.findViewById(R.id.fixedpoint_setting_start_position);
			// Shown as minutes.seconds style pairs: e.g. percent 25 of totaltime 130 gives 32505 /
			// 1000 = 32, shown 0.32 here and 98 as 1.38 at the end.
			positionText.setText(String.format("%d.%02d", time / 60, time % 60));
			positionText = (TextView)parentView.findViewById(R.id.fixedpoint_setting_end_position);
			positionText.setText(String.format("%d.%02d", (totaltime - time) / 60, (totaltime - time) % 60));
		}
	}
	
	/**
	 * Enables the insert or update button only for a non-empty name no other stop uses and an
	 * offset strictly inside a segment of positive length. Percent 0 gives time 0 and percent 100
	 * gives time equal to totaltime, so both ends leave it disabled. Returns early when there is
	 * no route or no view yet.
	 */
	void updateButtonState() {
        if (route == null)
        	return;
        final View parentView = getView();
        if (parentView == null)
        	return;
        Button button;
        if (mode == 0) {
        	button = (Button)parentView.findViewById(R.id.fixedpoint_setting_insert);
        } else {
        	button = (Button)parentView.findViewById(R.id.fixedpoint_setting_update);
        }
        EditText editText = (EditText) parentView.findViewById(R.id.fixedpoint_setting_edit);
        int totaltime = route.stops.get(nextIndex).position - route.stops.get(previousIndex).position;
        if (isNewStationName(editText.getText().toString()) && totaltime > 0) {
        	int time = (percent * totaltime * 10 + 5) / 1000;
        	button.setEnabled(time > 0 && time < totaltime);
        } else {
        	button.setEnabled(false);
        }
	}
	
	/**
	 * Repeats the empty-name and offset checks of updateButtonState, then sends previousIndex as
	 * the anchor and the offset from that stop as the position; the task passes both to
	 * route.insertStop.
	 */
	void insertStation() {
		if (route == null)
			return;

		final View parentView = getView();
        EditText editText = (EditText) parentView.findViewById(R.id.fixedpoint_setting_edit);
        String stationName = editText.getText().toString();
		int totaltime = route.stops.get(nextIndex).position - route.stops.get(previousIndex).position;
		if (stationName.equals("") || totaltime <= 0)
			return;
		int time = (percent * totaltime * 10 + 5) / 1000;
		if (time <= 0 || time >= totaltime)
			return;
		FixedPointParams params = new FixedPointParams(this, 0, route, stationName, previousIndex, time);		
		task = new FixedPointTask(this);
        task.execute(params);
	}
	
	/**
	 * Sends the existing point's index, its name as edited and its new offset. The segment rules
	 * are the same as for insertion.
	 */
	void updateStation() {
		if (route == null)
			return;

		final View parentView = getView();
        EditText editText = (EditText) parentView.findViewById(R.id.fixedpoint_setting_edit);
        String stationName = editText.getText().toString();
		int totaltime = route.stops.get(nextIndex).position - route.stops.get(previousIndex).position;
		if (stationName.equals("") || totaltime <= 0)
			return;
		int time = (percent * totaltime * 10 + 5) / 1000;
		if (time <= 0 || time >= totaltime)
			return;
		FixedPointParams params = new FixedPointParams(this, 1, route, stationName, fixedPoint, time);		
		task = new FixedPointTask(this);
        task.execute(params);
	}

	/**
	 * Sends only the stop index; the task removes that stop and rebuilds the route's indexes,
	 * events and layout.
	 */
	void deleteStation() {
		if (route == null)
			return;

		FixedPointParams params = new FixedPointParams(this, 2, route, fixedPoint);		
		task = new FixedPointTask(this);
        task.execute(params);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 // The route is not kept in the bundle, so it is fetched again on every creation.
    	 route = ((MainActivity)getActivity()).findTimetableFragment().getTimetable();
    	 pendingRefresh = false;
    	 // A fresh start derives everything from the arguments; a restore takes every value,
    	 // segment indexes included, from onSaveInstanceState.
    	 if (savedInstanceState == null) {
            mode = getArguments().getInt("mMode");
            drumPosition = getArguments().getInt("mDrumPos");
            fixedPoint = getArguments().getInt("mFixedPoint");
    		if (mode == 0) {
    			// Starts halfway along; previousIndex = drumPosition fits the drum because row 0
    			// of stationIndices always holds stop 0.
    			percent = 50;
    			previousIndex = drumPosition;
    			nextIndex = drumPosition + 1;
    			fixedPoint = -1;
    		} else {
    			// Edit mode needs a stop on each side, so fixedPoint must lie between 1 and the
    			// second-last index.
    			previousIndex = fixedPoint - 1;
    			nextIndex = fixedPoint + 1;
    			int time = route.stops.get(previousIndex).position;
    			time = route.stops.get(fixedPoint).position - time;
    			// position of the fixed point between its neighbours, in percent
    			percent = ((time * 10 + 5) * 100) / (route.stops.get(nextIndex).position - route.stops.get(previousIndex).position)  * 10 / 100;
    		}
    	 } else {
    		 mode = savedInstanceState.getInt("mMode");
    		 drumPosition = savedInstanceState.getInt("mDrumPos");
    		 percent = savedInstanceState.getInt("mSeekBarPos");
    		 fixedPoint = savedInstanceState.getInt("mFixedPoint");
    		 previousIndex = savedInstanceState.getInt("mPrevious");
    		 nextIndex = savedInstanceState.getInt("mNext");
    	 }
  		// Keeps this instance across configuration changes, so task, progressDialog and
  		// pendingRefresh stay on the same object.
  		setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final FragmentActivity parentActivity = getActivity();
    	// Insert mode inflates the layout with the drum selector and insert button; edit mode the
    	// one with update and delete buttons.
    	final View parentView = parentActivity.getLayoutInflater().inflate(mode == 0 ? R.layout.fixedpoint_setting : R.layout.fixedpoint_setting_update, null);
    	if (route != null) {
        	SeekBar seekBar = (SeekBar) parentView.findViewById(R.id.fixedpoint_setting_seekbar);
        	seekBar.setProgress(percent);
        	seekBar.setMax(100);
         	if (mode == 0) {
         		DrumSelectorView spinner = (DrumSelectorView)parentView.findViewById(R.id.fixedpoint_setting_stations_scroll);
        		stationNames = new ArrayList<String>();
        		stationIndices = new ArrayList<Integer>();
         		// Lists candidate start stops and never the last, since a segment needs a
         		// following stop. Stop 0 is always listed; a later stop is listed when it has
         		// neither flag 200 nor flag 100, or when it has flag 200 and the next stop lacks
         		// flag 80.
         		for (int ii = 0; ii < route.stops.size() - 1; ++ii) {
	            	if (ii == 0 || (ii > 0 && !route.stops.get(ii).isFlag200() && !route.stops.get(ii).isFlag100()) ||
	            			(route.stops.get(ii).isFlag200() && !route.stops.get(ii + 1).isFlag80())) {
	            		stationNames.add(new String(route.stops.get(ii).stationName));
	            		stationIndices.add(ii);
	            	}
	            }
	            // drumPosition selects the row, so a restored fragment shows the row chosen
	            // before.
	            spinner.setItemList(stationNames, drumPosition);
	            spinner.setOnPositionChangedListener(new StationPositionListener(this));
	            parentView.findViewById(R.id.fixedpoint_setting_insert).setOnClickListener(new FixedPointSettingInsertListener(this));
	            // Starts disabled; updateButtonState can enable it once the name and offset pass
	            // its checks.
	            parentView.findViewById(R.id.fixedpoint_setting_insert).setEnabled(false);
         	} else {
         		// Fills the name field with the current name and shows the fixed neighbours, which
         		// updateDisplay leaves alone in this mode.
         		String station = new String(route.stops.get(fixedPoint).stationName);
        		EditText editText = (EditText)parentView.findViewById(R.id.fixedpoint_setting_edit);
        		editText.setText(station);
        		station = new String(route.stops.get(previousIndex).stationName);
        		TextView textview = (TextView)parentView.findViewById(R.id.fixedpoint_setting_start_station);
        		textview.setText(station);
        		station = new String(route.stops.get(nextIndex).stationName);
        		textview = (TextView)parentView.findViewById(R.id.fixedpoint_setting_end_station);
        		textview.setText(station);
	            parentView.findViewById(R.id.fixedpoint_setting_update).setOnClickListener(new UpdateClickListener(this));
	            parentView.findViewById(R.id.fixedpoint_setting_delete).setOnClickListener(new DeleteClickListener(this));
         	}
	        // Name field, cancel button and slider are wired the same way in both modes.
	        EditText editText = (EditText)parentView.findViewById(R.id.fixedpoint_setting_edit);
	        editText.addTextChangedListener(new TextWatcherListener(this));
	        parentView.findViewById(R.id.fixedpoint_setting_cancel).setOnClickListener(new FixedPointSettingCancelListener(this));
	        // Attached after setProgress, so setting the initial value does not fire the listener.
	        seekBar.setOnSeekBarChangeListener(new FixedPointSeekBarListener(this));
    	}
	    return parentView;
    }

    @Override
    public void onResume() {
        // Replays a return to the list requested while the fragment was not resumed.
        if (pendingRefresh) {
            pendingRefresh = false;
            ((MainActivity)getActivity()).showFixedPointList();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the segment indexes besides the drum row, so onCreate restores them without
        // consulting the drum.
        outState.putInt("mMode", mode);
        outState.putInt("mDrumPos", drumPosition);
        outState.putInt("mSeekBarPos", percent);
        outState.putInt("mFixedPoint", fixedPoint);
        outState.putInt("mPrevious", previousIndex);
        outState.putInt("mNext", nextIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the labels and offsets here, once getView returns the inflated view.
        updateDisplay();
    }
}
