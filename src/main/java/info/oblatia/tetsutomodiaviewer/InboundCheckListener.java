/*
 * Copies the inbound check box state into the dialog's inbound field so it is kept across a save
 * and restore.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.CompoundButton;

class InboundCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FilterDialogFragment dialog;

    InboundCheckListener(FilterDialogFragment f) {
        dialog = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.inbound = isChecked;
    }
}
