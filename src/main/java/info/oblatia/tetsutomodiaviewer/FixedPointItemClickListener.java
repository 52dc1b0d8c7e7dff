/*
 * On a tap, passes 1 and the tapped item's stop index to the activity's showFixedPointSelect,
 * where the meaning of these values is decided.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

class FixedPointItemClickListener implements AdapterView.OnItemClickListener {
    final FixedPointSelectFragment fragment;

    FixedPointItemClickListener(FixedPointSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FixedPointItem item = (FixedPointItem)adapterView.getItemAtPosition(position);
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.showFixedPointSelect(1, item.stationIndex);
    }
}
