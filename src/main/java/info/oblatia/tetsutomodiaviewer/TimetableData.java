/*
 * Holds a name and two untyped lists, inbound and outbound.
 */
package info.oblatia.tetsutomodiaviewer;

import java.util.ArrayList;

public class TimetableData {
	public String name;
	public ArrayList inbound, outbound;
}
