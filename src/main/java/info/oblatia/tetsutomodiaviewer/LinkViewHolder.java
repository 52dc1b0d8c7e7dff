/*
 * Holds a download row's icon and name views, so DownloadListAdapter can reuse a row without
 * looking them up again.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

class LinkViewHolder {
	public TextView nameView;
	public ImageView icon;
	final DownloadListAdapter adapter;
	LinkViewHolder(DownloadListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
