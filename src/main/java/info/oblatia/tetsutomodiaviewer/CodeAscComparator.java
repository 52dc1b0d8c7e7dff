/*
 * Orders trains by code in ascending String.compareTo order, which is character by character, so
 * "10" sorts before "9".
 */
package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class CodeAscComparator implements Comparator {
	final StationTimeTable timetable;

	CodeAscComparator(StationTimeTable timetable) {
		this.timetable = timetable;
	}

	public int compareByCode(Timetable a, Timetable b) {
		return a.code.compareTo(b.code);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByCode((Timetable) lhs, (Timetable) rhs);
	}
}
