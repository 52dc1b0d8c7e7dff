package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Offers the timetables of the target's data as a single-choice list. The target must be a
 * TimetableFragment.
 */
public class DiaChoiceDialog extends DialogFragment {

	/**
	 * newInstance
	 */
	public static DiaChoiceDialog newInstance(Fragment target) {
		DiaChoiceDialog fragment = new DiaChoiceDialog();
		fragment.setTargetFragment(target, 0);
		return fragment;
	}

	/*
	 * ダイアログ生成
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
		final TimetableFragment target = ((TimetableFragment)getTargetFragment());
		final StationTimeTable dia = target.getDiaData();
		final CharSequence[] items;
		if (dia != null) {

			final int count;
			// At trial level only the first table is offered.
			if (MainActivity.isTrialLevel()) {
				count = 1;
			} else {
				count = dia.getTableCount();
			}

			items = new String[count];

			for (int index = 0; index < count; index++) {
				items[index] = dia.getTableName(index);
			}
		} else {
			// With no data, an empty alert is shown instead of the list.
			return new AlertDialog.Builder(getActivity()).create();
		}

		dialog = new AlertDialog.Builder(getActivity())
	       .setTitle(dia.subtitle)
	       .setSingleChoiceItems(items, dia.getSelectedIndex(), new DiaChoiceListener(this, dia, target))
	       .create();
		return dialog;
	}
}
