/*
 * Sort dialog button handler that applies no sort and only closes the drawer, and only when the
 * dialog's target fragment is a TimetableFragment.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class CancelOptionClickListener
    implements DialogInterface.OnClickListener {

    final SortDialog owner;

    CancelOptionClickListener(SortDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment caller = owner.getTargetFragment();
        if (caller instanceof TimetableFragment) {
            ((TimetableFragment) caller).closeDrawer();
        }
    }
}
