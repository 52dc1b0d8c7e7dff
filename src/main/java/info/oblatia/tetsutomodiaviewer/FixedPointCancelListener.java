package info.oblatia.tetsutomodiaviewer;

import android.view.View;

/**
 * Cancel sets the timetable fragment's timetable to null.
 */
class FixedPointCancelListener implements View.OnClickListener
{
	final FixedPointSelectFragment2 fragment;

	FixedPointCancelListener( FixedPointSelectFragment2 fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick( View view )
	{
        MainActivity activity = (MainActivity)this.fragment.getActivity();
        activity.findTimetableFragment().setTimetable( (StationTimeTable)null );
		return;
	}
}
