/*
 * Width and height pair; copyTo overwrites another instance's values with this one's.
 */
package info.oblatia.tetsutomodiaviewer;

public class CellSize {
	int width;
	int height;

	public CellSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void copyTo(CellSize b) {
		b.width = width;
		b.height = height;
	}

}
