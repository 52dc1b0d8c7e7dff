/*
 * Insert-button handler that calls MainActivity.showFixedPointSelect(0, 0), whereas a tap on a
 * list row passes 1 and that stop's index.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class FixedPointInsertListener implements View.OnClickListener
{
	final FixedPointViewFragment fragment;

	FixedPointInsertListener( FixedPointViewFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick( View view )
	{
        MainActivity activity = (MainActivity)this.fragment.getActivity();
        activity.showFixedPointSelect( 0, 0 );
		return;
	}
}
