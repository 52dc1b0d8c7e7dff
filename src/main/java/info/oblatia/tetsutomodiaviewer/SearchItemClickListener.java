package info.oblatia.tetsutomodiaviewer;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the tapped train to the target fragment if it implements TrainSelectListener. Then it
 * closes the dialog in either case.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final SearchDialog dialog;

	SearchItemClickListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the filtered adapter contents, not SearchDialog.results.
		final SearchItem item = (SearchItem) parent.getItemAtPosition(position);
		final Timetable train = item.getTrain();
		final Fragment target = dialog.getTargetFragment();
		if (target instanceof TrainSelectListener) {
			((TrainSelectListener) target).onTrainSelected(train);
		}
		dialog.dismiss();
	}

}
