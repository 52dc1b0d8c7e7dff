/*
 * Copies the outbound check box state into the dialog's outbound field so it is kept across a save
 * and restore.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.CompoundButton;

class OutboundCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FilterDialogFragment dialog;

    OutboundCheckListener(FilterDialogFragment f) {
        dialog = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.outbound = isChecked;
    }
}
