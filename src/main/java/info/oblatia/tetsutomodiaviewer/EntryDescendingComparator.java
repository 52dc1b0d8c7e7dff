package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class EntryDescendingComparator implements Comparator {
    final StationTimeTable timetable;
    EntryDescendingComparator(StationTimeTable timetable) {
        this.timetable=timetable;
    }
    /**
     * Largest type index first; it uses the same subtraction, so it has the same overflow limit.
     */
    public int compareEntries(Timetable entry1,  Timetable entry2) {
        return(entry2.typeIndex-entry1.typeIndex);
    }
    public int compare(Object obj1,Object obj2){
        return compareEntries((Timetable)obj1, (Timetable)obj2);
    }
}
