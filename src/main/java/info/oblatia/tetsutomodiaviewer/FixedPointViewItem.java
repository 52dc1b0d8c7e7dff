package info.oblatia.tetsutomodiaviewer;

/**
 * index is the stop's position in route.stops. label is its station name.
 */
class FixedPointViewItem
{
	final FixedPointViewFragment fragment;
	int index;
	String label;

	public FixedPointViewItem( FixedPointViewFragment fragment, int index, String label )
	{
		this.fragment = fragment;
		this.index = index;
		this.label = new String( label );
		return;
	}
}
