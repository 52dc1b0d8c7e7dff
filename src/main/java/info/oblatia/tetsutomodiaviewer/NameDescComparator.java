package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

/**
 * Sorts Timetable entries by name in descending order. It swaps the compareTo operands rather than
 * negating the result.
 */
class NameDescComparator implements Comparator {
	final StationTimeTable timetable;

	NameDescComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}

	public int compareByNameDesc(Timetable a, Timetable b) {
		return b.name.compareTo(a.name);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByNameDesc((Timetable) lhs, (Timetable) rhs);
	}
}
