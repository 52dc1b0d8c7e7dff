/*
 * Vertical placement modes; drawVertical honours only TOP, and NONE uses rect.top as the baseline.
 */
package info.oblatia.tetsutomodiaviewer;

public enum VerticalAlignment {
	NONE,
	TOP,
	CENTER,
	BOTTOM
}
