package info.oblatia.tetsutomodiaviewer;

import java.util.Comparator;

class ItemComparator implements Comparator {
    final StationTimeTable timetable;
    ItemComparator(StationTimeTable timetable){
        this.timetable=timetable;
    }
    /**
     * Orders by time only, so items at the same time compare equal.
     */
    public int compareItems(GridPosition item1,GridPosition item2){
        return (item1.getTime()-item2.getTime());
    }
    public int compare(Object obj1,Object obj2){
        return compareItems((GridPosition)obj1,(GridPosition)obj2);
    }
}
