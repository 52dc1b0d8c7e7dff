/*
 * Applies the filter dialog's edits to the target timetable. It first sets direction visibility
 * when the filter type allows it, then each line style's filter flag. It then saves the settings
 * and refreshes the view. Nothing happens if the target is not a TimetableFragment.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import java.util.ArrayList;

class FilterApplyListener implements DialogInterface.OnClickListener {
    final FilterDialogFragment dialog;
    private final CheckBox outboundBox;
    private final CheckBox inboundBox;

    FilterApplyListener(FilterDialogFragment dialogFragment, CheckBox outboundBox, CheckBox inboundBox) {
        dialog = dialogFragment;
        this.outboundBox = outboundBox;
        this.inboundBox = inboundBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int clickedItem) {
        Fragment fragment = dialog.getTargetFragment();
        if (fragment instanceof TimetableFragment) {
            StationTimeTable stt = ((TimetableFragment)fragment).getDiaData();
            if ((dialog.filterType == 7) ||
                    (dialog.filterType == 1)) {
                // The stored values are inverted. A checked outbound box clears outboundHidden, a
                // checked inbound box clears inboundHidden.
                stt.setOutboundHidden(!outboundBox.isChecked());
                stt.setInboundHidden(!inboundBox.isChecked());
            }

            // Each entry's index is its position in lineStyles, set when the dialog was built;
            // enabled entries have the filter flag cleared and disabled ones have it added.
            for (FilterEntry e: (ArrayList<FilterEntry>)dialog.entries) {
                int index = e.getIndex();
                if (e.isEnabled()) {
                    ((TextCell)stt.lineStyles.get(index)).clearFlags(dialog.filterType);
                }
                else {
                    ((TextCell)stt.lineStyles.get(index)).addFlags(dialog.filterType);
                }
            }
            // Saving comes after all flags are written, so the stored settings match what is
            // shown.
            stt.getSettings().saveToPreferences(dialog.getActivity(),stt);

            ((TimetableFragment)fragment).refreshPages();
            ((TimetableFragment)fragment).updateDisplayFlags(dialog.filterType);
            ((TimetableFragment)fragment).closeDrawer();
        }
    }
}
