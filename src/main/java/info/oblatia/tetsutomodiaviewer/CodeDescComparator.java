/*
 * Orders trains by code in descending String.compareTo order by swapping the operands, so "9"
 * sorts before "10".
 */
package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class CodeDescComparator implements Comparator {
	final StationTimeTable timetable;

	CodeDescComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}

	public int compareByCodeDesc(Timetable a, Timetable b) {
		return b.code.compareTo(a.code);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByCodeDesc((Timetable) lhs, (Timetable) rhs);
	}
}
