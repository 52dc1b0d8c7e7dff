package info.oblatia.tetsutomodiaviewer;

import com.dropbox.client2.DropboxAPI;

/**
 * This class holds a Dropbox API object, a file path and a mode
 * 
 */
class DropboxTarget {
	
	/** Reference to parent fragment */
	final DirectoryFragment owner;
	
	/** Dropbox API object */
	DropboxAPI api;
	
	/** File path */
	String path;
	
	/** Mode */
	int mode;
	
	/**
	 * Constructor
	 *
	 * @param owner Parent fragment
	 * @param api Dropbox API object
	 * @param path File path
	 * @param mode Task mode
	 */	
	public DropboxTarget(
		DirectoryFragment owner, DropboxAPI api, String path, int mode) {
		
		// Only owner is final, so api, path and mode may be reassigned after construction.
		this.owner = owner;
		this.api = api;
		this.path = path;
		this.mode = mode;
		
	}
}
