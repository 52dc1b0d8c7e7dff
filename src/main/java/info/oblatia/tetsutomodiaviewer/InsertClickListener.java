/*
 * Insert button handler: it calls the activity's showFixedPointSelect with 0 for both arguments,
 * unlike the list tap, which passes 1.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class InsertClickListener implements View.OnClickListener {
    final FixedPointSelectFragment fragment;

    InsertClickListener(FixedPointSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.showFixedPointSelect(0,0);
    }
}
