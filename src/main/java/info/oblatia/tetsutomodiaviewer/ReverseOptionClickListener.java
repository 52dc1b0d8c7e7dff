package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class ReverseOptionClickListener
    implements DialogInterface.OnClickListener {

    final SortDialog owner;

    ReverseOptionClickListener(SortDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same flow as the confirm button, but enableDescending() runs on the condition before it reaches the
        // fragment.
        owner.condition.enableDescending();
        Fragment caller = owner.getTargetFragment();
        if (caller instanceof TimetableFragment) {
            ((TimetableFragment) caller).applySort(owner.condition);
            ((TimetableFragment) caller).closeDrawer();
        }
    }
}
