/*
 * Builds the column definitions for the timetable table and groups them into a main row and a sub
 * row for one of two layouts. The constructor creates every definition and selects layout 1.
 * cycleLayout moves between layouts 1 and 2, and totalMainWidth and totalSubWidth add up the
 * widths of the current rows.
 */
package info.oblatia.tetsutomodiaviewer;

import java.util.ArrayList;

public class ColumnLayout
{
	/**
	 * Static, so each constructed layout replaces these shared definitions with new ones owned by
	 * itself.
	 */
	static ColumnDef columnNumber;
	static ColumnDef columnClass;
	static ColumnDef columnName;
	static ColumnDef columnOrdinal;
	static ColumnDef columnTimes;
	static ColumnDef columnAppendix;
	static ColumnDef columnSpeed;
	static ColumnDef columnStartStation;
	static ColumnDef columnStartTime;
	static ColumnDef columnArrivalStation;
	static ColumnDef columnArrivalTime;
	static ColumnDef columnContents;
	
	public ArrayList mainColumns;
	public ArrayList subColumns;
	public ArrayList columns;

	private int layout;
	
	public ColumnLayout() {
		columnNumber = new ColumnDef(this, ColumnType.Number, "列車番号", 1);
		columnClass = new ColumnDef(this, ColumnType.Class, "列車種別", 1);
		columnName = new ColumnDef(this, ColumnType.Name, "列車名", 6);
		columnOrdinal = new ColumnDef(this, ColumnType.OrdinalNumber, "号数", 1);
		columnTimes = new ColumnDef(this, ColumnType.Times, "時刻", 1);
		columnAppendix = new ColumnDef(this, ColumnType.Appendix, "備考", 8);
		columnSpeed = new ColumnDef(this, ColumnType.Speed, "速度", 1);
		columnStartStation = new ColumnDef(this, ColumnType.StartingStation, "発駅", 1);
		columnStartTime = new ColumnDef(this, ColumnType.StatingTime, "発時刻", 1);
		columnArrivalStation = new ColumnDef(this, ColumnType.ArrivalStation, "終着駅", 1);
		columnArrivalTime = new ColumnDef(this, ColumnType.ArrivalTime, "終着時刻", 1);
		columnContents = new ColumnDef(this, ColumnType.Contents, "編成内容", 4);
		
		setLayout(1);
		columns = new ArrayList();
	}
	
	/**
	 * Wraps around: layout 1 gives 2, and layout 2 gives 3, which becomes 1.
	 */
	public void cycleLayout() {
		int ll = layout + 1;
		setLayout((3 <= ll ? 1 : ll));
	}
	
	/**
	 * Values outside 1 to 2 are ignored and leave the current rows as they are.
	 */
	public void setLayout(int layout) {
		ArrayList newMain = null;
		ArrayList newSub = null;
		
		if (1 <= layout && 2 >= layout) {
			switch (layout) {
			default:
			// Main width 1+1+6+1 = 9 and sub width 8.
			case 1:
				newMain = new ArrayList();
				newMain.add(columnNumber);
				newMain.add(columnClass);
				newMain.add(columnName);
				newMain.add(columnOrdinal);
				newSub = new ArrayList();
				newSub.add(columnAppendix);
				break;
			// Main width 1+1+1+1+1+4 = 9 and sub width 1+1+8 = 10.
			case 2:
				
				newMain = new ArrayList();
				newMain.add(columnNumber);
				newMain.add(columnClass);
				newMain.add(columnSpeed);
				newMain.add(columnStartStation);
				newMain.add(columnStartTime);
				newMain.add(columnContents);
				newSub = new ArrayList();
				newSub.add(columnArrivalStation);
				newSub.add(columnArrivalTime);
				newSub.add(columnAppendix);
				break;
			}
			
			this.layout = layout;
			// The old lists are emptied before being replaced, so anyone still holding a reference
			// to them sees empty lists.
			if (this.mainColumns != null) {
				mainColumns.clear(); 
			}
			mainColumns = newMain;
			if (this.subColumns != null) {
				subColumns.clear();
			}
			subColumns = newSub;
		}
	}
	
	/**
	 * Sums the widths of the current main row; mainColumns is set by the constructor, so it is
	 * never null here.
	 */
	public int totalMainWidth() {
		int width = 0;
		for(ColumnDef col : (ArrayList<ColumnDef>)mainColumns) {
			width += col.getWidth();
		}
		return width;
	}

	/**
	 * Sums the widths of the current sub row, for example 10 for layout 2.
	 */
	public int totalSubWidth() {
		int width = 0;
		for(ColumnDef col : (ArrayList<ColumnDef>)subColumns) {
			width += col.getWidth();
		}
		return width;
	}
}
