/*
 * Runnable that advances the station view to its next page mode and rebuilds it. At premium level
 * the mode cycles 0, 1, 2, 0, and mode 2 forces the outbound direction. Otherwise mode 0 goes to 1
 * and every other mode goes back to 0. The view is then refreshed, laid out and redrawn.
 */
package info.oblatia.tetsutomodiaviewer;

class RefreshTimeTableRunnable
    implements Runnable {

    final StationTimeTableView view;

    RefreshTimeTableRunnable(StationTimeTableView timeTableView) {
        view = timeTableView;
    }

    @Override
    public void run() {
        int mode = 0;
        if (MainActivity.isPremiumLevel()) {
            mode = view.getPageMode() + 1;
            if (mode > 2) {
                mode = 0;
            }
            if (mode == 2) {
                view.direction = Direction.OUTBOUND;
            }
        } else {
            if (view.getPageMode() == 0) {
                mode = 1;
            }
        }
        StationTimeTableView.setPageMode(view, mode);
        StationTimeTableView.refreshTable(view,
            view.timeTable, view.direction,
            view.expanded, view.index);
        view.updateLayout();
        view.invalidate();
    }
}
