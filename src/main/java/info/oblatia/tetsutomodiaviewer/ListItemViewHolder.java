/*
 * Holds one menu row's label so that reused rows skip findViewById.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.TextView;

class ListItemViewHolder {
    public TextView label;
    final ListItemAdapter owner;

    ListItemViewHolder(ListItemAdapter host){
        this.owner = host;
    }
}
