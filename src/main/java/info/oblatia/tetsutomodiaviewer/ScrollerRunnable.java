/*
 * Animation step that copies the scroller's current position into the view's offsetX and offsetY,
 * redraws and wakes the scrollbars. It reposts itself every 50 ms while the scroll is unfinished
 * and isScrolling stays set.
 */
package info.oblatia.tetsutomodiaviewer;

class ScrollerRunnable
    implements Runnable {

    final StationTimeTableView view;

    ScrollerRunnable(StationTimeTableView timeTableView) {
        view = timeTableView;
    }

    @Override
    public void run() {
        // With no scroller the step does nothing and is not reposted.
        if (view.scroller != null) {
            view.scroller.computeScrollOffset();
            view.offsetX = view.scroller.getCurrX();
            view.offsetY = view.scroller.getCurrY();
            view.invalidate();
            if (!view.scroller.isFinished() && view.isScrolling) {
                view.handler.postDelayed(this, 50L);
            }
            view.awakenScrollBars();
        }
    }
}
