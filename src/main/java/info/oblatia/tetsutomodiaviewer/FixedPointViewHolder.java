package info.oblatia.tetsutomodiaviewer;

import android.widget.TextView;

/**
 * Kept as the row's tag so recycled rows skip findViewById.
 */
class FixedPointViewHolder
{
	final FixedPointAdapter2 adapter;
	public TextView textView;

	FixedPointViewHolder( FixedPointAdapter2 adapter )
	{
		this.adapter = adapter;
		return;
	}
}
