package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's views. It is stored as the row view's tag.
 */
class LinkViewHolder {
	public TextView nameView;
	public ImageView icon;
	final FileListAdapter3 adapter;
	LinkViewHolder(FileListAdapter3 adapter)
	{
		this.adapter = adapter;
	}
}
