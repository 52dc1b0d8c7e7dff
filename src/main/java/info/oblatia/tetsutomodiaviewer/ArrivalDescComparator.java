/*
 * Orders trains by arrival time at the stop chosen by timetable.sortStationIndex, latest first,
 * with missing (-1) times kept last.
 */
package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class ArrivalDescComparator implements Comparator {
	final StationTimeTable timetable;
	
	ArrivalDescComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}
	
	public int compareByArrivalDesc(Timetable a, Timetable b) {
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
		// Reversed operands give descending order: 600 against 720 yields 120, so the 720 arrival
		// comes first.
		return vb - va;
}
	
@Override
public int compare(Object lhs, Object rhs) {
	return compareByArrivalDesc((Timetable)lhs, (Timetable)rhs);
}
}
