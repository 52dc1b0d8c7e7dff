package info.oblatia.tetsutomodiaviewer;

import android.widget.TextView;

/**
 * Caches a row's label TextView and is kept as that row view's tag.
 */
class ViewHolder2 {
    public TextView label;
    final ListItemAdapter owner;

    ViewHolder2(ListItemAdapter host){
        this.owner = host;
    }
}
