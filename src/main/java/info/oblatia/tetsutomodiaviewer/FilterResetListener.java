/*
 * Resets one filter type on the target timetable. Both directions are shown again when the type is
 * 7 or 1, and the filter flag is cleared from every line style. The settings are then saved before
 * the display flags are updated and the drawer is closed. The dialog's own entries are not
 * consulted.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class FilterResetListener implements DialogInterface.OnClickListener {
    final FilterDialogFragment dialog;

    FilterResetListener(FilterDialogFragment dialogFragment) {
        dialog = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int clickedItem) {
        Fragment fragment = dialog.getTargetFragment();
        if (fragment instanceof TimetableFragment) {
            StationTimeTable stt = ((TimetableFragment)fragment).getDiaData();
            if ((dialog.filterType == 7) ||
                    (dialog.filterType == 1)) {
                stt.setOutboundHidden(false);
                stt.setInboundHidden(false);
            }

            int index = 0;
            for ( ; index<stt.lineStyles.size(); index++) {
                ((TextCell)stt.lineStyles.get(index)).clearFlags(dialog.filterType);
            }
            stt.getSettings().saveToPreferences(dialog.getActivity(),stt);

            ((TimetableFragment)fragment).updateDisplayFlags(dialog.filterType);
            ((TimetableFragment)fragment).closeDrawer();
        }
    }
}
