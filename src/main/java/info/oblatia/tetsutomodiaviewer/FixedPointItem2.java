package info.oblatia.tetsutomodiaviewer;

/**
 * index is the stop's position in presets.stops. label is its station name.
 */
class FixedPointItem2
{
	final FixedPointSelectFragment2 fragment;
	int index;
	String label;

	public FixedPointItem2( FixedPointSelectFragment2 fragment, int index, String label )
	{
		this.fragment = fragment;
		this.index = index;
		this.label = new String( label );
		return;
	}
}
