/*
 * Cancel handler for the filter dialog. It discards the edits by only closing the target
 * timetable's drawer, leaving its data and settings unchanged, and it ignores any other kind of
 * target.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class FilterCancelListener implements DialogInterface.OnClickListener {
    final FilterDialogFragment dialog;

    FilterCancelListener(FilterDialogFragment dialogFragment) {
            dialog = dialogFragment;
        }
    @Override
    public void onClick(DialogInterface dialogInterface, int clickedItem) {
            Fragment fragment = dialog.getTargetFragment();
            if (fragment instanceof TimetableFragment) {
                    ((TimetableFragment)fragment).closeDrawer();
                }
        }
}
