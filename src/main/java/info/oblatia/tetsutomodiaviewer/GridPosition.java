package info.oblatia.tetsutomodiaviewer;

public class GridPosition {
	private int packed;
	private Timetable timetable;
	
	/**
	 * kind must be 0 to 15. For example, kind 3 and time 2 pack to 35.
	 */
	public GridPosition(int kind, int time, Timetable timetable)
	{
		this.packed = time * 16 + kind;
		this.timetable = timetable;
	}
	
	public int getTime()
	{
		return packed / 16;
	}
	
	public Timetable getTimetable()
	{
		return timetable;
	}

	public int getKind() {
		return packed % 16;
	}

	public void clear()
	{
		packed = -1;
		timetable = null;
	}
}
