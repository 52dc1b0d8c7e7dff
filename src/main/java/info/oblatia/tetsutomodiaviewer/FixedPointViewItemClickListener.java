/*
 * Row-tap handler for the fixed-point list that forwards the choice to the host MainActivity.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Calls showFixedPointSelect(1, index), where index is the stop's position in route.stops, not
 * the row.
 */
class FixedPointViewItemClickListener implements AdapterView.OnItemClickListener
{
	final FixedPointViewFragment fragment;

	FixedPointViewItemClickListener( FixedPointViewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
        // The row's item carries the stop's position in route.stops, so with only stops 2 and 5
        // flagged, a tap on row 1 passes 5.
        FixedPointViewItem item = (FixedPointViewItem)parent.getItemAtPosition( position );
        MainActivity activity = (MainActivity)this.fragment.getActivity();
        activity.showFixedPointSelect( 1, item.index );
		return;
	}
}
