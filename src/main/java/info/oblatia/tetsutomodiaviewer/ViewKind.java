/*
 * Six view kinds; only the constants are declared.
 */
package info.oblatia.tetsutomodiaviewer;

enum ViewKind{WinDIA,Station,Line,outbound,inbound,NONE}
