package info.oblatia.tetsutomodiaviewer;

/**
 * This class holds information of the route.
 * 
 */
class Record {
	
	/** Related record list */
	final RecordList owner;
	
	/** Diagram ID */
	short id;
	
	/** Major version */
	byte major;
	
	/** Minor version */
	byte minor;
	
	/** Route label */
	String label;
	
	/**
	 * Constructor
	 * 
	 * @param owner Related record list
	 * @param id Diagram ID
	 * @param major Major version
	 * @param minor Minor version
	 * @param label Route name
	 */
	public Record(RecordList owner, short id, byte major, byte minor, String label) {
		// Only owner is final; major and minor are bytes, so values range from -128 to 127.
		this.owner = owner;
		this.id = id;
		this.major = major;
		this.minor = minor;
		this.label = label;
	}
}
