package info.oblatia.tetsutomodiaviewer;

/**
 * StationTimeTable.info: nothing reads or fills it.
 */
public class TimetableInfo {
}
