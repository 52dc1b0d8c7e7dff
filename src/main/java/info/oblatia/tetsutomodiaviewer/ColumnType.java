/*
 * Column kinds for ColumnDef; ColumnLayout defines a column for every kind except Error.
 */
package info.oblatia.tetsutomodiaviewer;

public enum ColumnType {
	Number,
	Class,
	Name,
	OrdinalNumber,
	Times,
	Appendix,
	Speed,
	StartingStation,
	StatingTime,
	ArrivalStation,
	ArrivalTime,
	Contents,
	Error
  }
