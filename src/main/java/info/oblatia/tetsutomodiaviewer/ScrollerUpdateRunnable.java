/*
 * Same 50 ms animation step as ScrollerRunnable, but it writes the view's scrollX and scrollY. The
 * scroller must be non-null when it runs, and it stops reposting once the scroller finishes or
 * isScrolling is cleared.
 */
package info.oblatia.tetsutomodiaviewer;

class ScrollerUpdateRunnable
    implements Runnable {

    final StationTimeTableView view;

    ScrollerUpdateRunnable(StationTimeTableView timeTableView) {
        view = timeTableView;
    }

    @Override
    public void run() {
        view.scroller.computeScrollOffset();
        view.scrollX = view.scroller.getCurrX();
        view.scrollY = view.scroller.getCurrY();
        view.invalidate();
        if (!view.scroller.isFinished() && view.isScrolling) {
            view.handler.postDelayed(this, 50L);
        }
        view.awakenScrollBars();
    }
}
