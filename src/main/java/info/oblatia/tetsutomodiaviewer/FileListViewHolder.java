package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

class FileListViewHolder {
     public ImageView icon;
     public TextView name;
     public TextView content;
     final FileListAdapter4 adapter;
     
     FileListViewHolder(FileListAdapter4 adapter) {
    	 this.adapter = adapter;
     }
}
