/*
 * Callback that receives a direction, the current index and every station name so that a station
 * can be picked.
 */
package info.oblatia.tetsutomodiaviewer;

public interface SelectStationListener {
    void onSelectStation(Direction direction, int index, String[] stations);
}
