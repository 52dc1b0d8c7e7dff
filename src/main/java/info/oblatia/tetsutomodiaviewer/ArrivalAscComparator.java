package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class ArrivalAscComparator implements Comparator {
	final StationTimeTable timetable;
	
	ArrivalAscComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}
	
	/**
	 * Compares arrival times at the stop that timetable.sortStationIndex selects, so both trains'
	 * stops arrays must reach that index.
	 */
	public int compareByArrival(Timetable a, Timetable b) {
		int va = a.stops[timetable.sortStationIndex].getArrival();
		int vb = b.stops[timetable.sortStationIndex].getArrival();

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
		// For example, 540 against 600 gives -60, so the earlier arrival comes first.
		return va - vb;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByArrival((Timetable)lhs, (Timetable)rhs);
	}
}
