/*
 * Per-row view holder that caches the label TextView of a fixed-point row.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.TextView;

class TextViewHolder {
    public TextView label;

    final FixedPointAdapter adapter;

    TextViewHolder(FixedPointAdapter adapter) {
        this.adapter = adapter;
    }
}
