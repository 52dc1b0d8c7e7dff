package info.oblatia.tetsutomodiaviewer;

import android.widget.TextView;

/**
 * Stored in a row's tag so that recycled rows skip findViewById.
 */
class SearchItemViewHolder {
	final SearchAdapter adapter;
	public TextView text;

	SearchItemViewHolder(SearchAdapter adapter) {
		this.adapter = adapter;
	}
}
