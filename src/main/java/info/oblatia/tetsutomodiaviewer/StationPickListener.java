package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Moves the target StationFragment's picker and timetable view to the tapped station.
 */
class StationPickListener implements AdapterView.OnItemClickListener {

	final SelectStationDialogFragment dialog;

	StationPickListener(SelectStationDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dialog.dismiss();
		final StationFragment target = (StationFragment)dialog.getTargetFragment();
		DrumSelectorView stationsPicker = (DrumSelectorView)target.findChildView(R.id.stations_scroll);
		StationTimeTableView stationTimeTableView = (StationTimeTableView)target.findChildView(R.id.station_view);
		// The picker may be absent. The timetable view is used without a check.
		if (stationsPicker != null) {
			stationsPicker.scrollToPosition(position, false);
			stationsPicker.invalidate();
		}
		// Inbound counts stops from the other end. With 10 stops, position 2 becomes station 7.
		stationTimeTableView.setStation((stationTimeTableView.getBound() == Direction.INBOUND)
				? (target.getTimetable().stops.size() - position - 1)
						: position);
		stationTimeTableView.invalidate();
	}
}
