/*
 * One drawable piece of a timetable: a Rect in time and stop order, the stop indexes it runs
 * between, and a kind for pieces split at midnight.
 */
package info.oblatia.tetsutomodiaviewer;

import android.graphics.Rect;

public class TimeSegment
{
	public boolean started;
	public boolean closed;
    public Rect bounds;
    public int startIndex;
    public int endIndex;
    public SegmentKind kind;
    public int stationIndex;
    
    {
    	started = false;
        closed = false;
        startIndex = -1;
        endIndex = -1;
        kind = SegmentKind.NONE;
    }
    
    /**
     * Copies every field but started, which restarts false, and gives the copy its own Rect.
     */
    public TimeSegment copy()
    {
        TimeSegment segment = new TimeSegment();
        segment.closed = this.closed;
        segment.startIndex = this.startIndex;
        segment.endIndex = this.endIndex;
        segment.kind = this.kind;
        segment.stationIndex = this.stationIndex;
        segment.bounds = new Rect(this.bounds);
        return segment;
    }
}
