package info.oblatia.tetsutomodiaviewer;

import com.dropbox.client2.DropboxAPI;

/**
 * This class holds a Dropbox API object, a file path and the most entries to list
 * 
 */
class DropboxTarget {
	
	/** Reference to parent fragment */
	final DirectoryFragment owner;
	
	/** Dropbox API object */
	DropboxAPI api;
	
	/** File path */
	String path;
	
	/** Most entries a folder listing may hold */
	int fileLimit;
	
	/**
	 * Constructor
	 *
	 * @param owner Parent fragment
	 * @param api Dropbox API object
	 * @param path File path
	 * @param fileLimit Most entries a folder listing may hold
	 */	
	public DropboxTarget(
		DirectoryFragment owner, DropboxAPI api, String path, int fileLimit) {
		
		// Only owner is final, so api, path and fileLimit may be reassigned after construction.
		this.owner = owner;
		this.api = api;
		this.path = path;
		this.fileLimit = fileLimit;
		
	}
}
