package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

/**
 * Sorts Timetable entries by name in ascending String order. Any element that is not a Timetable
 * fails the cast in compare.
 */
class NameAscComparator implements Comparator {
	final StationTimeTable timetable;

	NameAscComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}

	public int compareByName(Timetable a, Timetable b) {
		return a.name.compareTo(b.name);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByName((Timetable) lhs, (Timetable) rhs);
	}
}
