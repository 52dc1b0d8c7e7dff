package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;

class DiaChoiceListener implements DialogInterface.OnClickListener {

	private final StationTimeTable route;
	private final TimetableFragment host;
	final DiaChoiceDialog dialog;

	DiaChoiceListener(DiaChoiceDialog dialog, StationTimeTable route, TimetableFragment host) {
		this.dialog = dialog;
		this.route = route;
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Picking the current table skips selectDia but still refreshes the summary and closes the
		// dialog.
		if (route.getSelectedIndex() != which) {
			host.selectDia(which);
		}
		host.showSummary();
		dialog.dismiss();
	}

}
