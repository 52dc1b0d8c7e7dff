/*
 * Describes one table column: its ColumnType, header title and relative width, which ColumnLayout
 * sums into total widths. Nothing changes after construction.
 */
package info.oblatia.tetsutomodiaviewer;

public class ColumnDef
{
	final ColumnLayout owner;
	private ColumnType type;
	private String title;
	private int width;
	
	public ColumnDef(ColumnLayout owner, ColumnType type, String title, int width) {
		this.owner = owner;
		this.type = type;
		this.title = title;
		this.width = width;
	}
	
	public int getWidth() {
		return width;
	}

	public String getTitle() {
		return title;
	}

	public ColumnType getType() {
		return type;
	}
}
