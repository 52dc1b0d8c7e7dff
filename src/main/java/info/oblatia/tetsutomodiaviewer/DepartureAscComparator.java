package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class DepartureAscComparator implements Comparator {
	final StationTimeTable timetable;
	
	DepartureAscComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}
	
	/**
	 * Uses departure times at the sortStationIndex stop. A -1 departure sorts last, the same as a
	 * missing arrival.
	 */
	public int compareByDeparture(Timetable a, Timetable b) {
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
		// For example, 480 against 495 gives -15, so the earlier departure comes first.
		return va - vb;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDeparture((Timetable)lhs, (Timetable)rhs);
	}
}
