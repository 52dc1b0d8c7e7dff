/*
 * Runnable posted to the UI thread by StationTimeTableCallback. It stores a new stop index in the
 * callback's view, then lays it out and redraws it; any exception is printed and swallowed.
 */
package info.oblatia.tetsutomodiaviewer;

class SetSelectedIndexRunnable
    implements Runnable {

    final StationTimeTableCallback owner;
    private final int index;

    SetSelectedIndexRunnable(StationTimeTableCallback callback, int index) {
        owner = callback;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            owner.view.index = index;
            owner.view.updateLayout();
            owner.view.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
