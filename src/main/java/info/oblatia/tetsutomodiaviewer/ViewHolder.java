package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's icon and name views. It is stored as the row's tag by SaveAsDirectoryAdapter.
 */
class ViewHolder {
	final SaveAsDirectoryAdapter adapter;
	
	public ImageView icon;
	public TextView nameText;
	
	ViewHolder(SaveAsDirectoryAdapter adapter) {
		this.adapter = adapter;
	}
}
