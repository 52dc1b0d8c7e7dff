/*
 * Data file formats; ListItemAdapter enables saving only when StationTimeTable.currentTable is
 * TetsutomoBin.
 */
package info.oblatia.tetsutomodiaviewer;

public enum FileFormat{NONE,TetsutomoBin,TetsutomoXML,WinDIA,OuDia}
