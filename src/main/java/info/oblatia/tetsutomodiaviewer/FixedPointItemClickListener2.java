package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Calls showFixedPointSelect(1, index), where index is the stop's position in presets.stops, not
 * the row.
 */
class FixedPointItemClickListener2 implements AdapterView.OnItemClickListener
{
	final FixedPointSelectFragment2 fragment;

	FixedPointItemClickListener2( FixedPointSelectFragment2 fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
        FixedPointItem2 item = (FixedPointItem2)parent.getItemAtPosition( position );
        MainActivity activity = (MainActivity)this.fragment.getActivity();
        activity.showFixedPointSelect( 1, item.index );
		return;
	}
}
