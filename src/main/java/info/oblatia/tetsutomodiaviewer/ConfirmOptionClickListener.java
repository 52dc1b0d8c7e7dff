package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class ConfirmOptionClickListener
    implements DialogInterface.OnClickListener {

    final SortDialog owner;

    ConfirmOptionClickListener(SortDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // disableDescending() runs before applySort, so the target fragment receives the condition in its
        // confirmed state.
        owner.condition.disableDescending();
        Fragment caller = owner.getTargetFragment();
        if (caller instanceof TimetableFragment) {
            ((TimetableFragment) caller).applySort(owner.condition);
            ((TimetableFragment) caller).closeDrawer();
        }
    }
}
