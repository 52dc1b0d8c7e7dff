/*
 * Seek bar listener for StationFragment. While the bar moves it scrolls the station view to the
 * bar's progress, and while the thumb is held it keeps the quick menu from hiding. On release it
 * applies the final position and schedules the menu to hide. Each callback looks its views up
 * through the fragment's root view, so a fragment without a view fails into the catch, which
 * prints and swallows the exception.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.SeekBar;

class StationSeekBarListener
    implements SeekBar.OnSeekBarChangeListener {

    final StationFragment owner;

    StationSeekBarListener(StationFragment fragment) {
        owner = fragment;
    }

    /* (非 Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is applied whether or not fromUser is set, so setProgress calls made in code
        // also scroll the view.
        try {
            BaseTimeTableView view = (BaseTimeTableView) owner.getView().findViewById(R.id.station_view);
            view.setScrollPosition(progress);
            view.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* (非 Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            QuickMenuView view = (QuickMenuView) owner.getView().findViewById(R.id.quickmenu);
            view.cancelHide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /* (非 Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final progress is applied once more on release, before the hide is scheduled, so the
        // view ends on the bar's last value.
        try {
            BaseTimeTableView view = (BaseTimeTableView) owner.getView().findViewById(R.id.station_view);
            view.setScrollPosition(seekBar.getProgress());
            view.invalidate();
            QuickMenuView layout = (QuickMenuView) owner.getView().findViewById(R.id.quickmenu);
            layout.scheduleHide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
