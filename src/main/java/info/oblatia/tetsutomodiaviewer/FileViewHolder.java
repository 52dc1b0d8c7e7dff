package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * This class provides holder of list item view in DirectoryFragment
 * 
 */
class FileViewHolder {
	
	/** Instance of renderer adapter */
	final FileListAdapter adapter;
	
	/** Image view */
	public ImageView icon;
	
	/** Text view */
	public TextView fileName;
	
	/**
	 * Constructor
	 * 
	 * @param adapter Adapter of this instance
	 */
	FileViewHolder(FileListAdapter adapter) {
		// Each holder keeps a back-reference to the adapter that created it.
		this.adapter = adapter;
	}
	
}
