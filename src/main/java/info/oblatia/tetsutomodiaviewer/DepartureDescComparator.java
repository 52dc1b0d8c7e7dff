package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class DepartureDescComparator implements Comparator {
	final StationTimeTable timetable;
	
	DepartureDescComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}
	
	/**
	 * Reverses only the timed departures at the sortStationIndex stop. Entries with -1 stay at the
	 * end in both directions.
	 */
	public int compareByDepartureDesc(Timetable a, Timetable b) {
		int va = a.stops[timetable.sortStationIndex].getDeparture();
		int vb = b.stops[timetable.sortStationIndex].getDeparture();

		// entries without a time (-1) sort last
		if (va == -1 && vb == -1) {
			return 0;
		}
		if (va == -1) {
			return 1;
		}
		if (vb == -1) {
			return -1;
		}
		// For example, 495 against 480 gives -15, so the later departure comes first.
		return vb - va;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDepartureDesc((Timetable)lhs, (Timetable)rhs);
	}
}
