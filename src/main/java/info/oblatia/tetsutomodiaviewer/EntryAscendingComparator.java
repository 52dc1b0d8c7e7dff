package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class EntryAscendingComparator implements Comparator {
    final StationTimeTable timetable;
    EntryAscendingComparator(StationTimeTable timetable){
        this.timetable=timetable;
    }
    /**
     * Smallest type index first; differences beyond the int range overflow and reverse the order.
     */
    public int compareEntries(Timetable entry1,Timetable entry2){
        return(entry1.typeIndex-entry2.typeIndex);
    }
    public int compare(Object obj1,Object obj2){
        return compareEntries((Timetable)obj1,(Timetable)obj2);
    }
}
