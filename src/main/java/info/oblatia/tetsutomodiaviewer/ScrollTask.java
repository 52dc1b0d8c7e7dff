/*
 * Runs one step of the time table view's scroller animation, copies the current offsets into the
 * view's scrollX and scrollY, and redraws.
 */
package info.oblatia.tetsutomodiaviewer;

class ScrollTask implements Runnable
{
	final TimeTableView timeTableView;

    ScrollTask(TimeTableView timetableview)
    {
        timeTableView = timetableview;
    }

    @Override
    public void run()
    {
        if(timeTableView.scroller != null)
        {
            timeTableView.scroller.computeScrollOffset();
            timeTableView.scrollX = timeTableView.scroller.getCurrX();
            timeTableView.scrollY = timeTableView.scroller.getCurrY();
            timeTableView.invalidate();
            // The task reposts itself every 50 ms until the scroller finishes or the view clears
            // its flinging flag.
            if(!timeTableView.scroller.isFinished() && timeTableView.flinging)
                timeTableView.uiHandler.postDelayed(this, 50L);
            timeTableView.awakenScrollBars();
        }
    }
}
