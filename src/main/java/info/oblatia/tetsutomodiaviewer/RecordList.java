package info.oblatia.tetsutomodiaviewer;

import java.util.ArrayList;

/**
 * This class is a simple list of route records
 * 
 */
public class RecordList {
	
	/** Array list to store records */
	private ArrayList items;
	
	/**
	 * Constructor
	 */
	public RecordList() {
		
		items = new ArrayList();
	}
	
	/**
	 * Get description of list
	 * 
	 * @return String to describe the first record of RecordList
	 */
	public String describe() {
		// An empty list describes as an empty string.
		String ret;
		
		if (!items.isEmpty()) {
			Record rc = (Record) items.get(0);
			// Leading newline, then space-separated fields, e.g. id 3, major 1, minor 2, label "A"
			// gives "\n3 1 2 A".
			ret = String.format("\n%d %d %d %s", rc.id, rc.major, rc.minor, rc.label);
		}
		else {
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * Add new item
	 * 
	 * @param id Diagram ID
	 * @param major Major version
	 * @param minor Minor version
	 * @param label Route name
	 */
	public void addItem(short id, byte major, byte minor, String label) {

		// Add new record
		items.add(new Record(
				this, 
				id, 
				major, 
				minor, 
				label.equals("") ? "" : new String(label)
				));
		
	}
}
