/*
 * Click handler for the fixed-point screen's cancel button; it reaches the timetable loader
 * fragment through the host activity, which must be a MainActivity or the cast fails.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

/**
 * Cancel shows the timetable fragment's held timetable again (showTimetable(null)).
 */
class FixedPointCancelListener implements View.OnClickListener
{
	final FixedPointViewFragment fragment;

	FixedPointCancelListener( FixedPointViewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick( View view )
	{
        MainActivity activity = (MainActivity)this.fragment.getActivity();
        activity.findTimetableFragment().showTimetable( null );
		return;
	}
}
