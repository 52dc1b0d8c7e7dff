/*
 * A posted task that searches under the time table view's parent for the quick menu and hides it
 * at once; if no view has that id, it does nothing.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.ViewGroup;

class HideQuickMenuOnDownTask implements Runnable
{
    final TimeTableView timeTableView;

    HideQuickMenuOnDownTask(TimeTableView timetableview)
    {
        timeTableView = timetableview;
    }

    @Override
    public void run()
    {
        ViewGroup viewgroup = (ViewGroup)timeTableView.getParent();
        QuickMenuView quickmenuview = (QuickMenuView)viewgroup.findViewById(R.id.quickmenu);
        if(quickmenuview != null)
            quickmenuview.hideNow();
    }
}
