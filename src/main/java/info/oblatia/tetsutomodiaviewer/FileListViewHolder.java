/*
 * Caches the icon, name and content views of one FileBrowserAdapter row, along with a link to that
 * adapter.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

class FileListViewHolder {
     public ImageView icon;
     public TextView name;
     public TextView content;
     final FileBrowserAdapter adapter;
     
     FileListViewHolder(FileBrowserAdapter adapter) {
    	 this.adapter = adapter;
     }
}
