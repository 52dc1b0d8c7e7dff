/*
 * Caches a row's TextView so recycled rows skip findViewById.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.TextView;

class FixedPointViewHolder
{
	final FixedPointViewAdapter adapter;
	public TextView textView;

	FixedPointViewHolder( FixedPointViewAdapter adapter )
	{
		this.adapter = adapter;
		return;
	}
}
