/*
 * Writes a filter row's check state back into the adapter's entry at the position fixed when the
 * listener was built.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.CompoundButton;

class EntryCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed at construction; the adapter installs a new listener each time a row is bound, so this
     * always matches the row's current item.
     */
    private final int position;
    final FilterEntryAdapter adapter;

    EntryCheckListener(FilterEntryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FilterEntry item = (FilterEntry) adapter.getItem(position);
        item.setEnabled(isChecked);
    }
}
