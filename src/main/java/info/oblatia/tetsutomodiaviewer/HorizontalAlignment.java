/*
 * Placement modes for AlignedTextDrawer; values without their own branch fall back to left
 * alignment.
 */
package info.oblatia.tetsutomodiaviewer;

public enum HorizontalAlignment {
	NONE,
	LEFT, 
	RIGHT, 
	CENTER, 
	JUSTIFY,
	FULLJUSTIFY
}
