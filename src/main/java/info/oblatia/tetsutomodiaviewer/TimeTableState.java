/*
 * Pair of an index and a selection flag, starting at index 0 and unselected.
 */
package info.oblatia.tetsutomodiaviewer;

class TimeTableState {
    int index;
    boolean selected;

    public TimeTableState() {
        index = 0;
        selected = false;
    }
}
