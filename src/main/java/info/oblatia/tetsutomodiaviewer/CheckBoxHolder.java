/*
 * Per-row view holder that caches a filter row's check box so the row can be reused.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.CheckBox;

class CheckBoxHolder {
    final FilterEntryAdapter adapter;

	public CheckBox checkBox;

    CheckBoxHolder(FilterEntryAdapter adapter) {
        this.adapter = adapter;
    }
}
