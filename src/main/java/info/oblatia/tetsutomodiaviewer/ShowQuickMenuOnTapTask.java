/*
 * A posted task that finds the quick menu under the time table view's parent and shows it; when no
 * view with that id exists, nothing happens.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.ViewGroup;

class ShowQuickMenuOnTapTask implements Runnable
{
    final TimeTableView timeTableView;

    ShowQuickMenuOnTapTask(TimeTableView timetableview)
    {
        timeTableView = timetableview;
    }

    @Override
    public void run()
    {
        ViewGroup viewgroup = (ViewGroup)timeTableView.getParent();
        QuickMenuView quickmenuview = (QuickMenuView)viewgroup.findViewById(R.id.quickmenu);
        if(quickmenuview != null)
            quickmenuview.show();
    }
}
