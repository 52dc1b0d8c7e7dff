package info.oblatia.tetsutomodiaviewer;

public class GridPosition {
	private int packed;
	private Timetable timetable;
	
	/**
	 * column must be 0 to 15. For example, column 3 and row 2 pack to 35.
	 */
	public GridPosition(int column, int row, Timetable timetable)
	{
		this.packed = row * 16 + column;
		this.timetable = timetable;
	}
	
	public int getRow()
	{
		return packed / 16;
	}
	
	public Timetable getTimetable()
	{
		return timetable;
	}

	public int getColumn() {
		return packed % 16;
	}

	public void clear()
	{
		packed = -1;
		timetable = null;
	}
}
