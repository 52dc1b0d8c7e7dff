package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the stations in the order the station drum shows them (reversed for inbound), with the
 * current station checked. A tap is handled by StationPickListener. The target must be a
 * StationFragment.
 */
public class SelectStationDialogFragment extends DialogFragment {

	private static final String ARG_DIRECTION = "DIRECTION";
	private static final String ARG_INDEX = "INDEX";
	private static final String ARG_STATIONS = "STATIONS";

	/** StationPickListener dismisses it */
	Dialog dialog;

	/**
	 * stations holds the names in stop order; index is the current stop index.
	 */
	public static SelectStationDialogFragment newInstance(Fragment target, Direction direction, int index, String[] stations) {
		SelectStationDialogFragment fragment = new SelectStationDialogFragment();
		fragment.setTargetFragment(target, 0);

		Bundle args = new Bundle();
		args.putInt(ARG_DIRECTION, direction.ordinal());
		args.putInt(ARG_INDEX, index);
		args.putStringArray(ARG_STATIONS, stations);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		boolean inbound = args.getInt(ARG_DIRECTION) == Direction.INBOUND.ordinal();
		int index = args.getInt(ARG_INDEX);
		String[] stations = args.getStringArray(ARG_STATIONS);

		// Inbound lists the stops from the other end, as the drum does, so a list position is a
		// drum position.
		String[] items = new String[stations.length];
		for (int i = 0; i < stations.length; i++) {
			items[i] = inbound ? stations[stations.length - i - 1] : stations[i];
		}
		int position = inbound ? stations.length - index - 1 : index;

		ListView list = new ListView(getActivity());
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, items));
		if (position >= 0 && position < items.length) {
			list.setItemChecked(position, true);
			list.setSelection(position);
		}
		list.setOnItemClickListener(new StationPickListener(this));

		dialog = new AlertDialog.Builder(getActivity()).setView(list).create();
		return dialog;
	}
}
