package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's icon and name views. It is stored as the row's tag by FileListAdapter2.
 */
class ViewHolder {
	final FileListAdapter2 adapter;
	
	public ImageView icon;
	public TextView nameText;
	
	ViewHolder(FileListAdapter2 adapter) {
		this.adapter = adapter;
	}
}
