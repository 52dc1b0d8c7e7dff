package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import java.util.ArrayList;

class FilterApplyListener implements DialogInterface.OnClickListener {
    final FilterDialogFragment dialog;
    private final CheckBox cb;
    private final CheckBox cb1;

    FilterApplyListener(FilterDialogFragment dialogFragment, CheckBox cb, CheckBox cb1) {
        dialog = dialogFragment;
        this.cb = cb;
        this.cb1 = cb1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int clickedItem) {
        Fragment fragment = dialog.getTargetFragment();
        // Nothing happens unless the target is a TimetableFragment.
        if (fragment instanceof TimetableFragment) {
            StationTimeTable stt = ((TimetableFragment)fragment).getDiaData();
            if ((dialog.filterType == 7) ||
                    (dialog.filterType == 1)) {
                // The stored values are inverted. A checked outbound box clears outboundHidden, a
                // checked inbound box clears inboundHidden.
                stt.setOutboundHidden(!cb.isChecked());
                stt.setInboundHidden(!cb1.isChecked());
            }

            // Enabled entries clear the filter bit on their style, disabled ones set it. The index
            // is the style's position taken in newInstance.
            for (FilterEntry e: (ArrayList<FilterEntry>)dialog.entries) {
                int index = e.getIndex();
                if (e.isEnabled()) {
                    ((TextCell)stt.lineStyles.get(index)).clearFlags(dialog.filterType);
                }
                else {
                    ((TextCell)stt.lineStyles.get(index)).addFlags(dialog.filterType);
                }
            }
            // Saves the changed flags through the table's settings before the display is updated.
            stt.getSettings().saveToPreferences(dialog.getActivity(),stt);

            ((TimetableFragment)fragment).refreshPages();
            ((TimetableFragment)fragment).updateDisplayFlags(dialog.filterType);
            ((TimetableFragment)fragment).closeDrawer();
        }
    }
}
