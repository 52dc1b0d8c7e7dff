/*
 * Drum selector callback that links station picking to the station view. A settled value becomes
 * the view's stop index on the UI thread. A scroll gesture opens the station picker with every
 * station name, in stop order.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;

class StationTimeTableCallback
    implements DrumSelectorCallback {

    final StationTimeTableView view;

    StationTimeTableCallback(StationTimeTableView timeTableView) {
        view = timeTableView;
    }

    @Override
    public void onValueChanged(int value) {
        // For the inbound direction the drum order is reversed: with 10 stops, value 0 maps to
        // index 9 and value 9 maps to 0.
        int index = value;
        if (view.direction == Direction.INBOUND) {
            index = view.timeTable.stops.size() - index - 1;
        }
        ((Activity) view.getContext())
            .runOnUiThread(new SetSelectedIndexRunnable(this, index));
    }

    @Override
    public void onValueScrolled(int index) {
        try {
            StationTimeTable table = view.getTimeTable();
            String[] stations = new String[table.stops.size()];
            for (int i = 0; i < table.stops.size(); i++) {
                TrainTimeData stop = (TrainTimeData) table.stops.get(i);
                stations[i] = stop.stationName;
            }
            // The picker receives the view's current index, not the scrolled value, as its
            // starting point.
            view.stationListener.onSelectStation(view.direction,
                view.index, stations);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
