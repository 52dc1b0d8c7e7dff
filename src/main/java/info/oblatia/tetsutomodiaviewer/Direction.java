/*
 * Travel direction of a timetable; ERROR is the unset default.
 */
package info.oblatia.tetsutomodiaviewer;

public enum Direction {
    OUTBOUND,//下り
    INBOUND,//上り
    ERROR;
}
