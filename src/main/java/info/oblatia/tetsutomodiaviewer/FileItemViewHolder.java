/*
 * Caches a file row's icon, name and content views so FileItemAdapter can refill recycled rows
 * without looking them up again.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

class FileItemViewHolder {
     public ImageView icon;
     public TextView name;
     public TextView content;
     final FileItemAdapter adapter;
     
     FileItemViewHolder(FileItemAdapter adapter) {
    	 this.adapter = adapter;
     }
}
