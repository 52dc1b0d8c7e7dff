package info.oblatia.tetsutomodiaviewer;

/**
 * Implemented by a dialog's target fragment to receive the train picked from the search list.
 */
public interface TrainSelectListener {
	void onTrainSelected(Timetable train);
}
