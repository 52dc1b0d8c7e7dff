/*
 * Cancel button handler for the fixed-point selection screen: it asks the activity's timetable
 * fragment to show its timetable, passing null.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FixedPointSelectFragment fragment;

    CancelClickListener(FixedPointSelectFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.findTimetableFragment().showTimetable(null);
    }
}
