/*
 * Tags a TimeSegment; STATION and RUNNING mark pieces split at midnight.
 */
package info.oblatia.tetsutomodiaviewer;

public enum SegmentKind
{
    NONE,
    STATION,
    RUNNING
}
