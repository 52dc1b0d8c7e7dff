/*
 * Drives the time table view and the quick menu from the fragment's seek bar. Dragging sets the
 * view's scroll position to the bar's progress, touching the bar cancels the menu's pending hide,
 * and releasing it applies the final progress and schedules the hide again. Each callback looks up
 * the views afresh through the fragment and its viewId.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.SeekBar;

class FragmentSeekListener implements SeekBar.OnSeekBarChangeListener
{
    FragmentSeekListener(TimeTableFragment timetablefragment)
    {
        fragment = timetablefragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Any exception here, such as the fragment having no view, is printed and swallowed, so
        // the seek bar callback itself does not throw.
        try
        {
            BaseTimeTableView timetableview = (BaseTimeTableView)fragment.getView().findViewById(fragment.viewId);
            timetableview.setScrollPosition(progress);
            timetableview.invalidate();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
        try
        {
            QuickMenuView quickmenuview = (QuickMenuView)fragment.getView().findViewById(R.id.quickmenu);
            quickmenuview.cancelHide();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        try
        {
            BaseTimeTableView timetableview = (BaseTimeTableView)fragment.getView().findViewById(fragment.viewId);
            timetableview.setScrollPosition(seekbar.getProgress());
            timetableview.invalidate();
            QuickMenuView quickmenuview = (QuickMenuView)fragment.getView().findViewById(R.id.quickmenu);
            quickmenuview.scheduleHide();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    final TimeTableFragment fragment;
}
